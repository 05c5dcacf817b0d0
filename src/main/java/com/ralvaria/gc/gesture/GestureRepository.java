/*
 * Keeps the single list of user gestures in memory and persists it as a set of JSON strings in the
 * "gestures" shared preferences. getInstance creates the shared instance and loads the list once:
 * from stored JSON sorted by order, or from built-in defaults when nothing is stored, with a
 * one-time import of legacy default-gesture settings. Each save rewrites the whole stored set and
 * splits the list into swipe (PATH) and graphical sublists. It also clears derived state: the
 * trigger cache, the swipe collision flags or the cached graphical recognizer. Reordering changes
 * only memory until saveReorder runs.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class GestureRepository {

    final static String TAG = "GestureControl";

    /**
     * Set once the first load has run, in either branch, so later getInstance calls reuse the
     * in-memory list.
     */
    private boolean loaded;
    /**
     * While true, the next getCustomSwipeGestures call recomputes the collision and strict-mode
     * flags of the swipe gestures.
     */
    private boolean dirtyCollision;
    /**
     * Set by move, swapItems and the load paths; saveReorder renumbers and persists only while it
     * is true.
     */
    private boolean dirtyOrder;

    /**
     * Built lazily from the graphical gestures' templates and reset to null whenever graphical
     * gestures change.
     */
    private ContinuousGestureRecognizer graphicalGesturesRecognizer;

    private List<Gesture> customGestures = new ArrayList<>();

    /**
     * Copy-on-write lists, so iterating callers see a snapshot while initSubLists clears and
     * refills them.
     */
    private List<CustomGesture> customSwipeGestures = new CopyOnWriteArrayList<>();
    private List<CustomGesture> customGraphicalGestures = new CopyOnWriteArrayList<>();

    /**
     * The context is unused; starting with dirtyCollision true makes the first swipe lookup
     * compute collisions.
     */
    private GestureRepository(Context context) {
        dirtyOrder = false;
        dirtyCollision = true;
    }

    private static final String SEPARATOR = "|";

    /**
     * Each stored entry has the form ClassName|enabled|showBounds, and the class is resolved in
     * DefaultGesture's package. An entry that is malformed, lacks a field or names an unknown
     * class throws, is logged and skips only itself. Classes that are valid but absent from the
     * map are ignored.
     */
    private void applyLegacyGestureParameters(Context context, Map<Class<? extends DefaultGesture>, DefaultGesture> map) {
        Set<String> settings = PropertiesRepository
                .getInstance(context).getDefaultGesturesParameters(context);
        if (settings !=null) {
            for (String s : settings) {
                try {
                    // split takes a regular expression, so the pipe is escaped; unescaped it would
                    // match the empty string and split between characters.
                    String[] params = s.split("\\" + SEPARATOR);
                    String className = params[0];
                    // parseBoolean yields true only for "true" in any letter case, so any other
                    // text disables the gesture.
                    boolean isEnabled = Boolean.parseBoolean(params[1]);
                    boolean showBounds = Boolean.parseBoolean(params[2]);

                    Class<? extends DefaultGesture> clazz = (Class<? extends DefaultGesture>) Class.forName(DefaultGesture.class.getPackage().getName() + "." + className);
                    DefaultGesture gesture = map.get(clazz);
                    if (gesture != null) {
                        gesture.setEnabled(isEnabled);
                        gesture.setBorderRequired(showBounds);
                    }
                } catch (Exception e) {
                    SLF.e("GestureRepository.applyLegacyGestureParameters", e);
                }
            }
        }
    }

    /**
     * Runs once: the "legacy_imported" flag is checked first and written last, after the imported
     * gestures have been persisted.
     */
    private void importLegacyGestures(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gestures", Context.MODE_PRIVATE);
        boolean gestureImport = prefs.getBoolean("legacy_imported", false);
        if (gestureImport)
            return;

        List<DefaultGesture> legacyMultiGestures = new ArrayList<>();
        List<DefaultGesture> legacySingleGestures = new ArrayList<>();

        Map<Class<? extends DefaultGesture>, DefaultGesture> gestureMap = new HashMap<>();

        // When isSpenMode holds, only the single-touch list is filled, so the multitouch choice
        // below would then append nothing.
        if (VersionUtil.isSpenMode(context)) {
            legacySingleGestures.add(new PauseSpenGesture());
            legacySingleGestures.add(new LaunchPadSpenGesture());
            legacySingleGestures.add(new PrevAppSpenGesture());
            legacySingleGestures.add(new NextAppSpenGesture());
            legacySingleGestures.add(new HomeSpenGesture());
            legacySingleGestures.add(new BackSpenGesture());
            legacySingleGestures.add(new MenuSpenGesture());
            legacySingleGestures.add(new ScreenshotSpenGesture());
            legacySingleGestures.add(new DisableTouchSpenGesture());
        } else {
            legacyMultiGestures.add(new PrevAppGesture());
            legacyMultiGestures.add(new NextAppGesture());
            legacyMultiGestures.add(new AltTabGesture());
            legacyMultiGestures.add(new BarGesture());
            legacyMultiGestures.add(new BackGesture());
            legacyMultiGestures.add(new ScreenOffGesture());
            legacyMultiGestures.add(new HomeGesture());
            legacyMultiGestures.add(new LaunchPadGesture());
            legacyMultiGestures.add(new BottomPadGesture());
            legacyMultiGestures.add(new FullScreenGesture());

            legacySingleGestures.add(new AltTabSingletouchGesture());
            legacySingleGestures.add(new ScreenOffSingletouchGesture());
            legacySingleGestures.add(new BarSingletouchGesture());
            legacySingleGestures.add(new BackSingletouchGesture());
            legacySingleGestures.add(new HomeSingletouchGesture());
            legacySingleGestures.add(new LaunchPadSingletouchGesture());
            legacySingleGestures.add(new BottomPadSingletouchGesture());
        }

        // Keying by concrete class lets applyLegacyGestureParameters reach an instance from the
        // class name stored in each entry.
        for (DefaultGesture gesture : legacyMultiGestures) {
            gestureMap.put(gesture.getClass(), gesture);
        }
        for (DefaultGesture gesture : legacySingleGestures) {
            gestureMap.put(gesture.getClass(), gesture);
        }
        applyLegacyGestureParameters(context, gestureMap);

        boolean multiTouch = PropertiesRepository
                .getInstance(context).getDefaultGesturesMultitouch(context);

        // Only one of the two lists is appended, after whatever was loaded, chosen by the stored
        // multitouch preference.
        for (DefaultGesture gesture : multiTouch ? legacyMultiGestures : legacySingleGestures) {
            customGestures.add(gesture);
        }

        // Forcing the flag makes saveReorder renumber the appended gestures by position and write
        // the full set.
        dirtyOrder = true;
        saveReorder(context);

        prefs.edit().putBoolean("legacy_imported", true).commit();
    }

    /**
     * Loads at most once. A JSON string that fails to parse is logged and left out of memory, so
     * the next save, which rewrites the whole set, drops it from storage too.
     */
    private void loadCustomGestures(Context context) {
        if (!loaded) {
            SharedPreferences prefs = context.getSharedPreferences("gestures", Context.MODE_PRIVATE);
            Set<String> gestureSet = prefs.getStringSet("gestures", null);
            if (gestureSet != null) {
                customGestures.clear();
                loaded = true;

                for (String json : gestureSet) {
                    try {
                        Gesture g = GestureParser.fromJson(context, json);
                        customGestures.add(g);
                    } catch (Exception e) {
                        SLF.e("Loading json gesture", e);
                    }
                }
                // Ascending by stored order: orders 2000 and 3 put the order-3 gesture first.
                Collections.sort(customGestures, new Comparator<Gesture>() {
                    @Override
                    public int compare(Gesture g1, Gesture g2) {
                        return g1.getOrder() - g2.getOrder();
                    }
                });

                // The legacy import runs after the sort, so imported gestures land at the end and
                // are then renumbered with the rest.
                importLegacyGestures(context);
            } else {
                // No stored set means nothing was ever saved: defaults for the current mode are
                // persisted and the legacy flag is set, so the legacy import never runs later.
                loaded = true;
                if (VersionUtil.isSpenMode(context)) {
                    customGestures.add(new PauseSpenGesture());
                    customGestures.add(new RecentSpenGesture());
                    customGestures.add(new LaunchPadSpenGesture());
                    customGestures.add(new PrevAppSpenGesture());
                    customGestures.add(new NextAppSpenGesture());
                    customGestures.add(new HomeSpenGesture());
                    customGestures.add(new BackSpenGesture());
                    customGestures.add(new MenuSpenGesture());
                    customGestures.add(new ScreenshotSpenGesture());
                    customGestures.add(new DisableTouchSpenGesture());
                } else {
                    customGestures.add(new HomeGesture());
                    customGestures.add(new BackGesture());
                    customGestures.add(new LaunchPadGesture());
                    customGestures.add(new PrevAppGesture());
                    customGestures.add(new NextAppGesture());
                    customGestures.add(new ScreenOffGesture());
                    customGestures.add(new FullScreenGesture());
                }
                dirtyOrder = true;
                saveReorder(context);

                prefs.edit().putBoolean("legacy_imported", true).commit();
            }

            // Whichever branch ran, everything derived from the list is invalidated and the
            // sublists are rebuilt from it.
            TriggerManager.markDirty();
            dirtyCollision = true;
            graphicalGesturesRecognizer = null;

            initSubLists();
        }
    }

    /**
     * Gestures of any type other than GRAPHICAL or PATH stay only in the main list; those two
     * types are cast to CustomGesture.
     */
    private void initSubLists() {
        customGraphicalGestures.clear();
        customSwipeGestures.clear();
        for (Gesture g : customGestures) {
            if (g.getType() == Gesture.GestureType.GRAPHICAL) {
                customGraphicalGestures.add((CustomGesture) g);
            } else if (g.getType() == Gesture.GestureType.PATH) {
                customSwipeGestures.add((CustomGesture) g);
            }
        }
    }

    /**
     * Serializes every gesture in the list and replaces the stored set, so a null argument just
     * re-persists the current list. A gesture not found by identity is new: it gets order (size +
     * 1) * 1000, e.g. 5000 with four gestures, which sorts after index-numbered orders on the next
     * load. A gesture whose JSON fails is logged and left out of the stored set. Identical JSON
     * strings collapse into one set entry.
     */
    public void saveCustomGesture(Context context, Gesture gesture) {
        Set<String> gestureSet = new HashSet<String>();

        boolean isNewGesture = true;

        for (Gesture g : customGestures) {
            if (g == gesture) {
                isNewGesture = false;
            }
            try {
                String json = GestureParser.toJson(context, g);
                gestureSet.add(json);
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }
        }
        if (isNewGesture && gesture != null) {
            try {
                gesture.setOrder((customGestures.size() + 1) * 1000);

                String json = GestureParser.toJson(context, gesture);
                gestureSet.add(json);
            } catch (Exception e) {
                SLF.e("Save gestures", e);
            }
            customGestures.add(gesture);
        }

        SharedPreferences prefs = context.getSharedPreferences("gestures", Context.MODE_PRIVATE);
        prefs.edit().putStringSet("gestures", gestureSet).commit();

        initSubLists();
        TriggerManager.markDirty();

        // Only the cache matching the saved gesture's type is cleared: graphical saves drop the
        // recognizer, all others mark the collision flags stale.
        if (gesture != null) {
            if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
                graphicalGesturesRecognizer = null;
            } else {
                dirtyCollision = true;
            }
        }
    }

    private static GestureRepository instance;
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * The lock serialises creation and the first load, so concurrent callers never see a
     * half-loaded list; later calls only find the loaded flag set.
     */
    public static GestureRepository getInstance(Context context) {
        try {
            lock.lock();
            if (instance == null) {
                instance = new GestureRepository(context);
            }
            instance.loadCustomGestures(context);
        } finally {
            lock.unlock();
        }
        return instance;
    }

    /**
     * Returns the live list; changes made through it are not persisted until a save runs.
     */
    public List<Gesture> getCustomGestures(Context context) {
        return customGestures;
    }

    /**
     * Recomputes stale collision flags first, so callers get swipe gestures with current flags.
     */
    public List<CustomGesture> getCustomSwipeGestures(Context context) {
        detectCollision(context);
        return customSwipeGestures;
    }

    public List<CustomGesture> getCustomGraphicalGestures(Context context) {
        return customGraphicalGestures;
    }

    /**
     * The gesture leaves the main list before the null save, so the rewritten set no longer holds
     * it.
     */
    public void remove(Context context, Gesture gesture) {
        customGestures.remove(gesture);
        saveCustomGesture(context, null);
        if (gesture.getType() == Gesture.GestureType.GRAPHICAL) {
            customGraphicalGestures.remove(gesture);
            graphicalGesturesRecognizer = null;
        } else if (gesture.getType() == Gesture.GestureType.PATH) {
            customSwipeGestures.remove(gesture);
            TriggerManager.markDirty();
            dirtyCollision = true;
        }
    }

    /**
     * Changes only memory. toPos indexes the list after removal, so moving A to 2 in [A,B,C,D]
     * gives [B,C,A,D].
     */
    public void move(Context context, Gesture gesture, int toPos) {
        customGestures.remove(gesture);
        customGestures.add(toPos, gesture);

        dirtyOrder = true;
    }

    /**
     * Rewrites each order as its list index, e.g. [A,B,C] becomes 0,1,2, then persists. The flag
     * is cleared first, so a second call without a change writes nothing.
     */
    public void saveReorder(Context context) {
        if (dirtyOrder) {
            dirtyOrder = false;
            for (int i = 0; i < customGestures.size(); i++) {
                Gesture g = customGestures.get(i);
                g.setOrder(i);
            }

            saveCustomGesture(context, null);
        }
    }

    /**
     * The flag is cleared before getCustomSwipeGestures is called here; that getter calls back
     * into this method, and the cleared flag ends the recursion at once.
     */
    private void detectCollision(Context context) {
        if (dirtyCollision) {
            dirtyCollision = false;
            List<CustomGesture> gestures = new ArrayList<>(getCustomSwipeGestures(context).size());
            gestures.addAll(getCustomSwipeGestures(context));

            String path[] = new String[gestures.size()];

            for (int i = 0; i < gestures.size(); i++) {
                path[i] = gestures.get(i).getPathString().toString();
            }

            // Each gesture's flags are reset, then it is compared with every other enabled gesture
            // of the same point count that isCollision reports as overlapping.
            for (int i = 0; i < path.length; i++) {
                CustomGesture g1 = gestures.get(i);
                g1.setCollision(false);
                g1.setStrictMode(false);

                for (int j = 0; j < path.length; j++) {
                    if (i == j) {
                        continue;
                    }
                    CustomGesture g2 = gestures.get(j);
                    if (g1.isEnabled() && g2.isEnabled() && g1.getPointCount() == g2.getPointCount()) {
                        if (g1.isCollision(g2)) {
                            // Marks g1 only when its path string is a strict prefix of g2's: paths
                            // "a" and "ab" flag the "a" gesture, not the "ab" one.
                            if (path[j].startsWith(path[i]) && !path[j].equals(path[i])) {
                                g1.setCollision(true);
                            }
                            // Strict mode is set from g1's side only, for a similar path or when
                            // g1 expands while g2 rotates. Once set for some j, it stays set for
                            // the rest of that g1's loop.
                            if (g1.isSimilarPath(g2)) {
                                g1.setStrictMode(true);
                            }
                            if (g2.isRotateGesture() && g1.isExpandGesture()) {
                                g1.setStrictMode(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets other code force or suppress the recomputation done by the next swipe lookup.
     */
    public void setDirtyCollision(boolean dirty) {
        dirtyCollision = dirty;
    }

    /**
     * Returns null, caching nothing, while there are no graphical gestures. Otherwise it builds
     * the recognizer once and reuses it until a load, or a save or removal of a graphical gesture,
     * clears it.
     */
    public ContinuousGestureRecognizer getGraphicalGesturesRecognizer(Context context) {
        if (graphicalGesturesRecognizer == null) {
            if (getCustomGraphicalGestures(context).isEmpty()) {
                return null;
            } else {
                List<ContinuousGestureRecognizer.Pattern> patterns = new ArrayList<>();
                for (Gesture gesture : getCustomGraphicalGestures(context)) {
                    // A gesture saved with neither a path nor a template has nothing to match.
                    if (gesture.getGraphicalGestureTemplate() != null)
                        patterns.add(new ContinuousGestureRecognizer.Pattern(gesture.getGraphicalGestureTemplate(), gesture));
                }
                graphicalGesturesRecognizer = new ContinuousGestureRecognizer(patterns);
            }
        }

        return graphicalGesturesRecognizer;
    }

    /**
     * List.indexOf matches by equals and returns -1 when the gesture is absent.
     */
    public int getIndex(Gesture gesture) {
        return customGestures.indexOf(gesture);
    }

    /**
     * Swaps in memory only and marks the order dirty for the next saveReorder.
     */
    public void swapItems(int positionStart, int positionEnd) {
        dirtyOrder = true;

        Gesture tmp = customGestures.get(positionStart);
        customGestures.set(positionStart, customGestures.get(positionEnd));
        customGestures.set(positionEnd, tmp);
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public Gesture getGesture(Context context, int position) {
        if (position < getCustomGestures(context).size()) {
            return getCustomGestures(context).get(position);
        }
        return null;
    }
}
