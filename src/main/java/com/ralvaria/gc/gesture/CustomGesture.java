/*
 * Holds one user-defined gesture, which is either a directional path of Direction steps or a
 * graphical point template, together with the Launch it runs, per-app overrides, activation flags,
 * starting zones and a required metastate. Path text comes in through parse, which fills
 * gesturePath or gestureTemplate; for paths, initPath then trims the list and caches the tap,
 * hold, rotate and expand flags that hit, hitOnHold and the display methods branch on. hit checks
 * those flags, the metastate, collision and the finger count, then hands off to testPath8,
 * hitRotate, or testPinch and testExpand for pinch and expand paths. fromJson and toJson
 * round-trip every setting through fixed keys, and getPathString writes the path in the same text
 * form parse reads.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.graphics.PointF;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.MotionStack;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.gc.util.MapJsonParser;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One gesture definition plus the matching logic that compares it against live touch data in a
 * MotionMap, where each MotionStack holds one finger's recorded motions.
 */
public class CustomGesture extends AbstractGesture {

    private enum DataEnum {
        TRIGGER,
        DISSABLE_ON_KEYBOARD,
        ORDER,
        METASTATE
    }

    /**
     * JSON keys shared by fromJson and toJson; if one is renamed, stored gestures lose that
     * setting and fromJson falls back to its default.
     */
    private static final String KEY_ACTIVE_ON_KEYBOARD = "activeOnKeyboard";
    private static final String KEY_ACTIVE_ON_SUSPENSION = "activeOnSuspension";
    private static final String KEY_ACTIVE_ON_LOCK_SCREEN = "activeOnLockScreen";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATH= "path";
    private static final String KEY_LAUNCH = "launch";
    private static final String KEY_POINTS = "points";
    private static final String KEY_EXECUTE_ON_RELEASE = "executeOnRelease";
    private static final String KEY_SHOW_TOAST = "showToast";
    private static final String KEY_CONSUME_TOUCH_EVENTS = "consumeTouchEvents";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ORDER = "order";
    private static final String KEY_PER_APP_ACTIONS = "perAppActions";
    private static final String KEY_STARTING_ZONES = "startingZones";
    private static final String KEY_METASTATE = "metastate";

    private Long id;
    /**
     * getActionName returns displayName instead of the launch title whenever it is non-null;
     * setName, setLaunch and fromJson reset it to null so the title is looked up again.
     */
    private String name, displayName;
    /**
     * Directional steps after cleanupPath; left null by parse(null) and empty when no token was
     * recognized, and getType treats both cases as GRAPHICAL.
     */
    private List<Direction> gesturePath;
    private ContinuousGestureRecognizer.Template gestureTemplate;
    private Launch launch;
    /**
     * Finger count for path gestures; getPointCount takes the count from the template instead when
     * a template is set.
     */
    private int pointCount = 1;
    /**
     * Cached from the first path step by initPath; they are refreshed only when the path is set
     * through parse's directional branch or setGesturePath.
     */
    private boolean tapGesture = false;
    private boolean holdGesture = false;
    private boolean rotateGesture = false;
    private boolean expandGesture;
    /**
     * DEFAULT means no explicit choice, so isActiveOnKeyboard and isActiveOnSuspension derive the
     * answer from the launch action.
     */
    private TriStateEnum activeOnKeyboard = TriStateEnum.DEFAULT;
    private TriStateEnum activeOnSuspension = TriStateEnum.DEFAULT;
    private boolean activeOnLockScreen;
    private boolean executeOnRelease;
    private boolean showToast = true;
    private boolean consumeTouchEvents = true;
    /**
     * Each zone is checked by getRequiresBorder and isCollision(CustomGesture); NONE is the
     * default when nothing is configured.
     */
    private TriggerEnum[] startingZones = new TriggerEnum[]{TriggerEnum.NONE};
    /**
     * When true, hit matches only on the confirming pass and forces testPath8 into its
     * extra-movement check.
     */
    private boolean collision;
    private int order;
    /**
     * Tightens matching: testPath8 rejects any inexact step unless confirming, and testPinch and
     * testExpand limit how much rotation they accept.
     */
    private boolean strictMode;
    /**
     * Must equal the motion map's metastate for hit (non-rotate paths), for tap matching and for
     * hitOnHold.
     */
    private int metastate;

    // key: Package Name, value: launch object
    private Map<String, Launch> perAppActionMap = new HashMap<>();

    public CustomGesture() {

    }

    /**
     * Two text forms are accepted: "*" followed by "x,y;" integer pairs (with "null;" entries)
     * builds a graphical template, and anything else is read as direction abbreviations separated
     * by any non-word character. Returns true for null and for the graphical form, and for paths
     * only when at least one step was recognized.
     */
    public boolean parse(String path, boolean isSpenMode) {
        // A null path clears both the template and the path but still counts as a successful
        // parse.
        if (path == null) {
            gestureTemplate = null;
            gesturePath = null;
            return true;
        }

        if (path.startsWith("*")) { // is graphical gesture
            String positions = path.substring(1);
            // String.split drops trailing empty strings, so the ";" that getPathString writes
            // after the last point adds no empty entry.
            String[] pointsS = positions.split(";");
            List<ContinuousGestureRecognizer.Pt> list = new ArrayList<>();
            for (String point : pointsS) {
                try {
                    // "null" entries are kept as null list items, so getPathString can write them
                    // back at the same positions.
                    if (point.equals("null"))
                        list.add(null);
                    else {
                        String[] xy = point.split(",");
                        list.add(new ContinuousGestureRecognizer.Pt(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            gestureTemplate = new ContinuousGestureRecognizer.Template(null, list);
            return true;
        } else { // is directional gesture
            // Tokens are upper-cased before comparison, so input case does not matter, but only
            // abbreviations that are upper case and made of word characters can ever match; a path
            // like "a-b" splits on the hyphen into two tokens.
            String[] pathS = path.toUpperCase().split("\\W");
            gesturePath = new ArrayList<>();

            for (String pathItem : pathS) {
                if (pathItem.equals(Direction.UP.getAbreviation())) {
                    gesturePath.add(Direction.UP);
                } else if (pathItem.equals(Direction.LEFT.getAbreviation())) {
                    gesturePath.add(Direction.LEFT);
                } else if (pathItem.equals(Direction.DOWN.getAbreviation())) {
                    gesturePath.add(Direction.DOWN);
                } else if (pathItem.equals(Direction.RIGHT.getAbreviation())) {
                    gesturePath.add(Direction.RIGHT);
                } else if (pathItem.equals(Direction.PINCH.getAbreviation()) && !isSpenMode) {
                    gesturePath.add(Direction.PINCH);
                } else if (pathItem.equals(Direction.EXPAND.getAbreviation()) && !isSpenMode) {
                    gesturePath.add(Direction.EXPAND);
                } else if (pathItem.equals(Direction.UP_LEFT.getAbreviation())) {
                    gesturePath.add(Direction.UP_LEFT);
                } else if (pathItem.equals(Direction.UP_RIGHT.getAbreviation())) {
                    gesturePath.add(Direction.UP_RIGHT);
                } else if (pathItem.equals(Direction.DOWN_LEFT.getAbreviation())) {
                    gesturePath.add(Direction.DOWN_LEFT);
                } else if (pathItem.equals(Direction.DOWN_RIGHT.getAbreviation())) {
                    gesturePath.add(Direction.DOWN_RIGHT);
                } else if (pathItem.equals(Direction.TAP.getAbreviation())) {
                    gesturePath.add(Direction.TAP);
                } else if (pathItem.equals(Direction.HOLD.getAbreviation())) {
                    gesturePath.add(Direction.HOLD);
                } else if (pathItem.equals(Direction.CW.getAbreviation()) && !isSpenMode) {
                    gesturePath.add(Direction.CW);
                } else if (pathItem.equals(Direction.CCW.getAbreviation()) && !isSpenMode) {
                    gesturePath.add(Direction.CCW);
                }
            }

            // Normalizes the list and recomputes the cached kind flags before the size is checked,
            // so the returned result reflects the trimmed path.
            initPath();

            return gesturePath.size() > 0;
        }
    }

    /**
     * With a null or empty path nothing is touched, so the flags keep whatever values they had
     * from an earlier path.
     */
    private void initPath() {
        if (gesturePath != null && !gesturePath.isEmpty()) {
            cleanupPath(gesturePath);
            Direction firstDirection = gesturePath.get(0);
            tapGesture = (firstDirection == Direction.TAP);
            holdGesture = (firstDirection == Direction.HOLD);
            rotateGesture = (firstDirection == Direction.CW || firstDirection == Direction.CCW);
            expandGesture = calculateIsExpandGesture(gesturePath);
        }
    }

    /**
     * Reduces a path to the form its kind needs, checking kinds in this order: tap keeps only TAP
     * steps, hold and rotate keep only the first step, and a path containing pinch or expand is
     * cut right after the first of them. For example, [TAP, UP, TAP] becomes [TAP, TAP] and [UP,
     * PINCH, DOWN] becomes [UP, PINCH]; since tap is checked first, a path starting with TAP loses
     * any PINCH it contains.
     */
    public static void cleanupPath(List<Direction> gesturePath) {
        if (gesturePath != null && !gesturePath.isEmpty()) {
            Direction firstDirection = gesturePath.get(0);
            boolean isTapGesture = (firstDirection == Direction.TAP);
            boolean isHoldGesture = (firstDirection == Direction.HOLD);
            boolean isRotateGesture = (firstDirection == Direction.CW || firstDirection == Direction.CCW);
            boolean isExpandGesture = calculateIsExpandGesture(gesturePath);

            if (isTapGesture) {
                cleanupByDirection(gesturePath, Direction.TAP);
            } else if (isHoldGesture) {
                trimPathAfterFirst(gesturePath);
            } else if (isRotateGesture) {
                trimPathAfterFirst(gesturePath);
            } else if (isExpandGesture) {
                trimPathAfterExpand(gesturePath);
            }
        }
    }

    /**
     * Removal goes through the iterator; calling List.remove inside the loop would throw
     * ConcurrentModificationException.
     */
    private static void cleanupByDirection(List<Direction> gesturePath, Direction match) {
        Iterator<Direction> it = gesturePath.iterator();
        while (it.hasNext()) {
            Direction direction = it.next();
            if (direction != match) {
                it.remove();
            }
        }
    }

    /**
     * Needs a non-empty list, which cleanupPath has already checked.
     */
    private static void trimPathAfterFirst(List<Direction> gesturePath) {
        Direction firstDirection = gesturePath.get(0);
        gesturePath.clear();
        gesturePath.add(firstDirection);
    }

    private static void trimPathAfterExpand(List<Direction> gesturePath) {
        for (int i = 0; i < gesturePath.size(); i++) {
            if (gesturePath.get(i) == Direction.EXPAND || gesturePath.get(i) == Direction.PINCH) {
                // Clearing the subList view removes the tail from the backing list in place; when
                // the match is the last step, the view is empty and nothing changes.
                gesturePath.subList(i + 1, gesturePath.size()).clear();
                return;
            }
        }
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
        displayName = null;
    }

    @Override
    public boolean isActiveOnKeyboard() {
        // An explicit TRUE or FALSE wins. DEFAULT or null makes the gesture active over the
        // keyboard only when its launch action is BACK or HOME.
        if (activeOnKeyboard != null && activeOnKeyboard != TriStateEnum.DEFAULT)
            return activeOnKeyboard == TriStateEnum.TRUE;
        else
            return launch != null && (launch.getAction() == ActionEnum.BACK || launch.getAction() == ActionEnum.HOME);
    }

    @Override
    public boolean isActiveOnSuspension() {
        // As with the keyboard flag, DEFAULT or null falls back to the action, here true only for
        // PAUSE_GC, so that gesture can still fire while suspended.
        if (activeOnSuspension != null && activeOnSuspension != TriStateEnum.DEFAULT)
            return activeOnSuspension == TriStateEnum.TRUE;
        else
            return launch != null && launch.getAction() == ActionEnum.PAUSE_GC;
    }

    @Override
    public TriStateEnum getActiveOnKeyboard() {
        return activeOnKeyboard;
    }

    @Override
    public TriStateEnum getActiveOnSuspension() {
        return activeOnSuspension;
    }

    public void setActiveOnKeyboard(TriStateEnum activeOnKeyboard) {
        this.activeOnKeyboard = activeOnKeyboard;
    }

    public void setActiveOnSuspension(TriStateEnum activeOnSuspension) {
        this.activeOnSuspension = activeOnSuspension;
    }

    @Override
    public boolean isActiveOnLockScreen() {
        return activeOnLockScreen;
    }

    public void setActiveOnLockScreen(boolean activeOnLockScreen) {
        this.activeOnLockScreen = activeOnLockScreen;
    }

    @Override
    public int getPointCount() {
        // Graphical gestures report the touch count stored in their template and path gestures
        // report the configured pointCount.
        if (isGraphicalGesture())
            return gestureTemplate != null ? gestureTemplate.getTouchPointCount() : 1;
        else
            return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    public Launch getLaunch() {
        return launch;
    }

    @Override
    public Launch getLaunchForApp(String packageName) {
        // A per-app launch registered for the package overrides the default, and an unknown or
        // null package falls back to the default launch.
        if (!perAppActionMap.isEmpty()) {
            Launch launch = perAppActionMap.get(packageName);
            if (launch != null)
                return launch;
        }

        return this.launch;
    }

    public void setLaunch(Launch launch) {
        this.launch = launch;
        displayName = null;
    }

    @Override
    public boolean executeAction(Context context) {
        // The foreground-app lookup runs only when per-app actions exist; otherwise, or when the
        // current app has no entry, the default launch is executed.
        if (!perAppActionMap.isEmpty()) {
            BlacklistManager blacklistManager = BlacklistManager.getInstance();

            String packageName = blacklistManager.getCurrentApp(context, 500L);
            Launch launch = perAppActionMap.get(packageName);

            if (launch != null)
                return LaunchExecutor.execute(context, launch, LaunchContextEnum.GESTURE, this);
        }

        return LaunchExecutor.execute(context, launch, LaunchContextEnum.GESTURE, this);
    }

    public String getNameWithState(Context context, int state) {
        // A negative state gives the plain title and state 1 gives the plain title plus ": ON".
        // Any other value, including 0 or 2, gives the title with its category plus ": OFF".
        if (state < 0)
            return getActionName(context, false);
        else if (state == 1)
            return getActionName(context, false) + ": ON";
        else
            return getActionName(context) + ": OFF";
    }

    /**
     * Consider this gesture a pinch and return true if there is a pinch match.  The pinch
     * match will ignore path information, but will match the same number of points.
     */
    public boolean testPinch(Context context, MotionMap motionMap, int metastate) {
        // The finger count must match exactly, whatever the path says.
        if (motionMap.size() != getPointCount())
            return false;

        PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(context);
        int gestureDelta = propertiesRepository.getGestureDelta();

        int pinchCount = 0;
        int motionCount = 0;
        int tolerance = 0;
        int rotationTolerance = 0;

        // Shared reference point for every finger; inward and rotational movement are both
        // measured relative to it.
        PointF center = getCenter(motionMap);

        for (int i = 0; i < motionMap.size(); i++) {
            MotionStack myMotion = motionMap.getStack(i);
            Motion firstMotion = myMotion.firstElement();
            Motion lastMotion = myMotion.getLastMotion();
            motionCount += myMotion.size();
            // The total is cumulative over fingers, so with three fingers of 5 motions each, the
            // check fails once the second finger brings it to 10 and the third brings it to 15.
            if (motionCount > 12)
                return false; // The pinch motion is too complex for us to handle

            if (lastMotion != null) {
                float firstMotionVectorLength = PointF.length(firstMotion.getX() - center.x, firstMotion.getY() - center.y);
                float lastMotionVectorLength = PointF.length(lastMotion.getX() - center.x, lastMotion.getY() - center.y);

                // A finger counts as pinching when its distance to the center shrank by at least
                // gestureDelta; for example, going from 100 to 60 with a delta of 30 counts, but
                // 100 to 80 does not.
                if (firstMotionVectorLength - lastMotionVectorLength >= gestureDelta)
                    pinchCount++;

                if (getRotationDirection(center.x, center.y, firstMotion.getX(), firstMotion.getY(), lastMotion.getX(), lastMotion.getY()) != null)
                    rotationTolerance++;

                // Each later finger is examined once for every earlier finger whose last motion is
                // non-null, so its inward movement and rotation are counted repeatedly; with two
                // fingers both moving inward, pinchCount reaches 3 (finger 0 once, finger 1
                // twice).
                for (int j = i + 1; j < motionMap.size(); j++) {
                    MotionStack otherMotion = motionMap.getStack(j);
                    Motion otherFirstMotion = otherMotion.firstElement();
                    Motion otherLastMotion = otherMotion.getLastMotion();

                    // Counts pairs whose latest directions are not similar, as when fingers
                    // converge from opposite sides.
                    if (myMotion.peek().getDirection() != null && otherMotion.peek().getDirection() != null &&
                            !myMotion.peek().getDirection().isSimilarDirection(otherMotion.peek().getDirection()))
                        tolerance++;

                    if (otherLastMotion != null) {
                        float otherFirstMotionVectorLength = PointF.length(otherFirstMotion.getX() - center.x, otherFirstMotion.getY() - center.y);
                        float otherLastMotionVectorLength = PointF.length(otherLastMotion.getX() - center.x, otherLastMotion.getY() - center.y);

                        if (otherFirstMotionVectorLength - otherLastMotionVectorLength >= gestureDelta)
                            pinchCount++;
                    }

                    if (otherLastMotion != null && getRotationDirection(center.x, center.y, otherFirstMotion.getX(), otherFirstMotion.getY(), otherLastMotion.getX(), otherLastMotion.getY()) != null)
                        rotationTolerance++;
                }
            }
        }
        // Needs at least two pinch counts and no fewer than the finger count, plus more dissimilar
        // pairs than fingers minus three; for two fingers that last term holds at any count. In
        // strict mode, rotation counts may be at most half the finger count, which is 1 for two
        // fingers.
        return pinchCount > 1 && pinchCount >= motionMap.size() && tolerance > motionMap.size() - 3 && (!strictMode || rotationTolerance <= motionMap.size() / 2);
    }

    /**
     * Try matching this gesture to a detected expand motion.  If there is
     * a hit, return true.  The match will ignore path information, but will match the
     * same number of points.
     */
    public boolean testExpand(Context context, MotionMap motionMap, int metastate) {
        // Mirrors testPinch with the sign reversed, so fingers must move away from the center by
        // at least gestureDelta.
        if (motionMap.size() != getPointCount())
            return false;

        PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(context);
        int gestureDelta = propertiesRepository.getGestureDelta();

        int expandCount = 0;
        int i = 0;
        int motionCount = 0;
        int tolerance = 0;
        int rotationTolerance = 0;

        PointF center = getCenter(motionMap);

        for (i = 0; i < motionMap.size(); i++) {
            MotionStack myMotion = motionMap.getStack(i);
            Motion firstMotion = myMotion.firstElement();
            Motion lastMotion = myMotion.getLastMotion();
            motionCount += myMotion.size();
            if (motionCount > 12)
                return false; // This gesture is too complex for us to handle

            if (lastMotion != null) {
                float firstMotionVectorLength = PointF.length(firstMotion.getX() - center.x, firstMotion.getY() - center.y);
                float lastMotionVectorLength = PointF.length(lastMotion.getX() - center.x, lastMotion.getY() - center.y);

                // Growth of the distance to the center counts as expansion; for example, 60 to 100
                // with a delta of 30 counts.
                if (lastMotionVectorLength - firstMotionVectorLength >= gestureDelta)
                    expandCount++;

                if (getRotationDirection(center.x, center.y, firstMotion.getX(), firstMotion.getY(), lastMotion.getX(), lastMotion.getY()) != null)
                    rotationTolerance++;

                for (int j = i + 1; j < motionMap.size(); j++) {
                    MotionStack otherMotion = motionMap.getStack(j);
                    Motion otherFirstMotion = otherMotion.firstElement();
                    Motion otherLastMotion = otherMotion.getLastMotion();

                    if (myMotion.peek().getDirection() != null && otherMotion.peek().getDirection() != null &&
                            !myMotion.peek().getDirection().isSimilarDirection(otherMotion.peek().getDirection()))
                        tolerance++;

                    if (otherLastMotion != null) {
                        float otherFirstMotionVectorLength = PointF.length(otherFirstMotion.getX() - center.x, otherFirstMotion.getY() - center.y);
                        float otherLastMotionVectorLength = PointF.length(otherLastMotion.getX() - center.x, otherLastMotion.getY() - center.y);

                        if (otherLastMotionVectorLength - otherFirstMotionVectorLength >= gestureDelta)
                            expandCount++;
                    }

                    if (otherLastMotion != null && getRotationDirection(center.x, center.y, otherFirstMotion.getX(), otherFirstMotion.getY(), otherLastMotion.getX(), otherLastMotion.getY()) != null)
                        rotationTolerance++;
                }
            }
        }
        // Same thresholds as testPinch, except that strict mode allows up to one rotation count
        // per finger instead of half that.
        return expandCount > 1 && expandCount >= motionMap.size() && tolerance > motionMap.size() - 3 && (!strictMode || rotationTolerance <= motionMap.size());
    }

    /**
     * Matches a path step against an observed direction: an exact match always passes, and a
     * straight step also accepts either diagonal on its side, so UP accepts UP_LEFT and UP_RIGHT.
     * A diagonal path step matches only itself.
     */
    private boolean compare4(Direction d1, Direction d2) {
        if (d1 == d2)
            return true;
        else {
            switch (d1) {
                case UP:
                    if (d2 == Direction.UP_LEFT || d2 == Direction.UP_RIGHT)
                        return true;
                    break;
                case DOWN:
                    if (d2 == Direction.DOWN_LEFT || d2 == Direction.DOWN_RIGHT)
                        return true;
                    break;
                case LEFT:
                    if (d2 == Direction.UP_LEFT || d2 == Direction.DOWN_LEFT)
                        return true;
                    break;
                case RIGHT:
                    if (d2 == Direction.UP_RIGHT || d2 == Direction.DOWN_RIGHT)
                        return true;
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Test the path against the motion stack for the 4-way case.  Returns true if path is satisied.
     */
    private boolean testPath4(MotionStack motionStack) {
        // Walks the path and this finger's motions together; stack index 0 is never compared
        // against a path step.
        boolean result = false;
        int backDepth = 0;
        int motionStackPos = 1; // skip the first element
        int count = 0;
        while (motionStackPos < motionStack.size()) {

            // Reaching the end of the path, or a pinch or expand step, counts as success even if
            // motions remain, because the pinch or expand part is judged separately on the whole
            // map.
            if (count >= gesturePath.size()
                    || gesturePath.get(count) == Direction.PINCH
                    || gesturePath.get(count) == Direction.EXPAND) {
                result = true;
                break;
            }

            // Trace for path [UP, LEFT] with motions [start, UP, UP, LEFT]: the first UP matches;
            // the second UP fails against LEFT, so the path steps back and it matches UP again;
            // then LEFT matches and the path is complete.
            if (compare4(gesturePath.get(count), motionStack.get(motionStackPos).getDirection())) {
                // We have a match, so increment both iterators
                count++;
                motionStackPos++;
                backDepth = 1;
            } else if (backDepth > 0 && count > 0) {
                // We are backsteping to try and find a match.
                count--;
                backDepth = 0;
            } else { // We failed miserably
                result = false;
                break;
            }
        }

        // Handles a stack that runs out exactly as the last step matches; a stack that runs out
        // earlier leaves count short, so the result stays false.
        if (count >= gesturePath.size()) {
            result = true;
        }

        return result;
    }

    /**
     * Compare the gesture path to the given motion map for a 4-direction path.
     */
    private boolean testPath4(Context context, MotionMap motionMap) {
        // Every finger has to satisfy the path on its own before any pinch or expand check runs.
        for (int i = 0; i < motionMap.size(); i++) {
            MotionStack motionStack = motionMap.getStack(i);
            if (!testPath4(motionStack))
                return false;
        }
        // The first pinch or expand step in the path decides the outcome, and testPinch or
        // testExpand is called with metastate 0.
        for (int i = 0; i < gesturePath.size(); i++) {
            if (gesturePath.get(i) == Direction.PINCH)
                return testPinch(context, motionMap, 0);
            if (gesturePath.get(i) == Direction.EXPAND)
                return testExpand(context, motionMap, 0);
        }
        return true;
    }

    /**
     * Compare the path to a gesture to see if they are similar
     */
    protected boolean isSimilarPath(CustomGesture compareGesture) {
        // The other gesture must be at least as long, and only this gesture's length is compared,
        // step by step at the same index.
        if (compareGesture.gesturePath.size() < gesturePath.size())
            return false;

        int tolerance = 0;
        for (int i = 0; i < gesturePath.size(); i++) {
            Direction myDirection = gesturePath.get(i);
            Direction theirDirection = compareGesture.gesturePath.get(i);

            if (theirDirection != myDirection) {
                if (theirDirection.isSimilarDirection(myDirection))
                    tolerance++;
                else
                    return false;
            }
        }

        // Similar-but-unequal steps may make up at most half the path, rounded down; a 3-step path
        // tolerates one.
        if (tolerance > gesturePath.size() * 1 / 2)
            return false;

        // Only single-finger gestures are ever reported as similar.
        if (1 != pointCount)
            return false;

        return true;
    }

    /**
     * Compare the gesture path to the given motion map for an 8-direction path.
     */
    private boolean testPath8(Context context, MotionMap motionMap, boolean collision, boolean confirm) {
        // For each path step i, every moving finger's motion at index i + 1 must equal the step or
        // be similar to it. Index 0 is the touch-down, and hit has already ensured moving stacks
        // are long enough.
        int tolerance = 0;
        boolean result = false;
        int multiPointCount = 0;
        boolean last = false;
        for (int i = 0; i < gesturePath.size(); i++) {
            if (i == gesturePath.size() - 1)
                last = true;
            Direction direction = gesturePath.get(i);

            // A pinch or expand step hands the whole decision to testPinch or testExpand, after
            // the earlier steps have already passed for every finger.
            if (direction == Direction.PINCH) {
                return testPinch(context, motionMap, 0);
            }

            if (direction == Direction.EXPAND) {
                return testExpand(context, motionMap, 0);
            }

            for (int j = 0; j < motionMap.size(); j++) {
                MotionStack motionStack = motionMap.getStack(j);

                // If there is any movement on this stack, then evaluate here
                if (motionStack.size() > 1) {
                    // Moving fingers are counted only during the first step; stacks of size 1 or
                    // less are treated as fingers that did not move.
                    if (i == 0)
                        multiPointCount++;

                    if (motionStack.size() < i + 1) {
                        // There is no history, so match failed
                        return false;
                    }

                    if (motionStack.get(i + 1).getDirection() != direction) {
                        if (motionStack.get(i + 1).getDirection().isSimilarDirection(direction))
                            tolerance++;
                        else
                            return false;
                    }

                    // On the final step, with collision set or when fewer fingers moved than the
                    // gesture needs, a finger that made more moves than the path has steps fails
                    // the match.
                    if (last && (collision || multiPointCount < pointCount)) {
                        if (motionStack.size() - 1 > gesturePath.size()) {
                            return false;
                        }
                    }
                }
            }
        }

        // In strict mode, a single inexact step rejects the match until the confirming pass.
        if (strictMode && tolerance > 0 && !confirm) {
            return false;
        }

        // The number of inexact steps may be at most half of path length times moving fingers,
        // rounded down; for example, 2 steps with 2 fingers allows 2.
        if (tolerance > gesturePath.size() * multiPointCount / 2)
            return false;

        // On confirm, one moving finger is enough; otherwise every configured finger must have
        // moved.
        if (confirm && multiPointCount > 0) {
            return true;
        } else if (multiPointCount == pointCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compare this gesture with the property on-hold values.  It it does match,
     * then the gesture happens (or is ready to happen) return true.
     */
    public boolean hitOnHold(Context context, MotionMap motionMap, boolean collision, boolean confirmGesture) {
        if (holdGesture) {
            // A hold is reported only outside the confirming pass, and only with the exact finger
            // count and metastate.
            return !confirmGesture && motionMap.size() == pointCount && metastate == motionMap.getMetastate();
        }

        return false;
    }

    /**
     * Compare this gesture with the provided gesture data, return true if the event happens (or is ready to
     * happen).
     */
    @Override
    public boolean hit(Context context, MotionMap gestureMap, boolean collision, boolean confirm) {
        // Graphical gestures have no path, so they never match here, and holds are left to
        // hitOnHold.
        if (isGesturePathEmpty()) {
            return false;
        }

        if (holdGesture) {
            return false;
        }

        if (tapGesture) {
            // Taps only match on the confirming pass. Because cleanupPath leaves only TAP steps,
            // the path length is the required tap count, so a double tap needs exactly two taps
            // with pointCount fingers.
            if (confirm && gestureMap.getTapPoints() == pointCount && gestureMap.getTapCount() == gesturePath.size() && gestureMap.getTapMetastate() == metastate) {
                return true;
            } else {
                return false;
            }
        }

        // Rotations are dispatched before the metastate comparison below, so a rotate gesture is
        // not filtered by metastate here.
        if (rotateGesture) {
            return hitRotate(gestureMap, collision, confirm);
        }

        if (metastate != gestureMap.getMetastate()) {
            return false;
        }

        // A gesture flagged as colliding ignores the caller's value and runs testPath8 with
        // collision forced on.
        if (isCollision()) {
            // A collision gesture must have a touch up
            if (confirm) {
                collision = true;
            } else {
                return false;
            }
        }

        if (gestureMap.size() != pointCount) {
            return false;
        }

        // A finger that moved but recorded fewer than path length plus one motions rejects the
        // match; stacks with 0 or 1 entries pass this check and are treated as not moving.
        for (int i = 0; i < gestureMap.size(); i++) {
            MotionStack motionStack = gestureMap.getStack(i);
            if (motionStack.size() < gesturePath.size() + 1 && motionStack.size() > 1) {
                return false;
            }
        }

        if (!testPath8(context, gestureMap, collision, confirm)) {
            return false;
        }

        SLF.v("Hit Gesture:", name);
        return true;
    }

    /**
     * Returns the middle of the bounding box of each finger's first point; for example, starts at
     * (100,200) and (300,400) give (200,300). At least one stack with one element is required.
     */
    private PointF getCenter(MotionMap motionMap) {
        Motion initialMotion = motionMap.getStack(0).get(0);
        float minX = initialMotion.getX();
        float minY = initialMotion.getY();
        float maxX = initialMotion.getX();
        float maxY = initialMotion.getY();
        for (int i = 1; i < motionMap.size(); i++) {
            Motion motion = motionMap.getStack(i).get(0);
            minX = Math.min(minX, motion.getX());
            minY = Math.min(minY, motion.getY());
            maxX = Math.max(maxX, motion.getX());
            maxY = Math.max(maxY, motion.getY());
        }

        return new PointF((minX + maxX) / 2, (minY + maxY) / 2);
    }

    private boolean hitRotate(MotionMap motionMap, boolean collision, boolean confirm) {
        if (collision && !confirm)
            return false;

        // A rotation needs at least two fingers and exactly the configured number.
        if (motionMap.size() != pointCount || pointCount < 2) {
            return false;
        }

        PointF center = getCenter(motionMap);

        // cleanupPath leaves a rotate path with a single CW or CCW step, which is the direction
        // every finger is measured against.
        Direction direction = gesturePath.get(0);
        int tolerance = 0;

        for (int i = 0; i < motionMap.size(); i++) {
            MotionStack myMotion = motionMap.getStack(i);
            float firstMotionX = myMotion.get(0).getX();
            float firstMotionY = myMotion.get(0).getY();

            // One finger that did not move, or did not turn in the required direction, is
            // tolerated; a second such finger fails the match.
            if (myMotion.size() < 2) {
                if (tolerance > 0)
                    return false;
                tolerance++;
                continue;
            }

            float lastMotionX = myMotion.getLastMotion().getX();
            float lastMotionY = myMotion.getLastMotion().getY();

            if (getRotationDirection(center.x, center.y, firstMotionX, firstMotionY, lastMotionX, lastMotionY) != direction) {
                if (tolerance > 0)
                    return false;
                tolerance++;
            }
        }

        int devationCount = 0;

        // Also requires at least one pair of fingers whose latest directions are not similar,
        // which separates a turn from all fingers sliding the same way.
        for (int i = 0; i < motionMap.size(); i++) {
            MotionStack myMotion = motionMap.getStack(i);
            for (int j = i + 1; j < motionMap.size(); j++) {
                MotionStack otherMotion = motionMap.getStack(j);
                if (myMotion.peek().getDirection() != null && otherMotion.peek().getDirection() != null &&
                        !myMotion.peek().getDirection().isSimilarDirection(otherMotion.peek().getDirection()))
                    devationCount++;
            }
        }
        return devationCount > 0;
    }

    /**
     * Return the direction of rotation of a point around the center (cx, cy)
     * from (x1, y1) to (x2, y2).  If there is no rotation, then return null.
     */
    private Direction getRotationDirection(float cx, float cy, float x1, float y1, float x2, float y2) {

        double a1 = Math.atan2(y1 - cy, x1 - cx);

        double a2 = Math.atan2(y2 - cy, x2 - cx);

        // atan2 returns angles in (-π, π], so a turn across the ±π seam would look like a jump of
        // almost a full circle. A jump of more than half a turn is unwrapped, by moving the end a
        // full turn the other way. For example, a1 = -3.0 and a2 = 3.0 becomes a2 = -3.28, a delta
        // of -0.28 instead of 6.0, and a1 = 3.0 and a2 = -3.0 becomes a2 = 3.28.
        if (a2 - a1 > Math.PI) {
            a2 -= 2 * Math.PI;
        } else if (a2 - a1 < -Math.PI) {
            a2 += 2 * Math.PI;
        }

        double angleDelta = a2 - a1;

        // A turn under 0.2 radians, about 11.5 degrees, is treated as no rotation.
        if (Math.abs(angleDelta) > 0.2) { // Minimum rotation angle

            float d1 = PointF.length(y1 - cy, x1 - cx);
            float d2 = PointF.length(y2 - cy, x2 - cx);

            // If either point sits exactly on the center, the radius ratio cannot be computed, so
            // no rotation is reported.
            if (d1 > 0 && d2 > 0) {
                // Calculate out the percent change of the radius.
                double scaleFactor;
                // This is the relative change in radius regardless of direction; for example, 100
                // to 120 or 120 to 100 both give 0.2.
                if (d1 > d2)
                    scaleFactor = (d1 / d2) - 1;
                else
                    scaleFactor = (d2 / d1) - 1;

                // The turn must exceed the radius change, which itself must stay under 50%; for
                // example, 0.5 radians with radius 100 to 120 (0.2) passes. Screen y grows
                // downward, so a positive atan2 delta is a clockwise turn on screen.
                if (Math.abs(angleDelta) > scaleFactor && scaleFactor < 0.5) { // Has it rotated more than it scaled?
                    if (angleDelta > 0) {
                        return Direction.CW;
                    } else
                        return Direction.CCW;
                }
            }
        }

        return null;
    }


    /**
     * True if pinch or expand appears anywhere in the path, not only at the start.
     */
    public static boolean calculateIsExpandGesture(List<Direction> gesturePath) {

        for (Direction direction : gesturePath) {
            if (direction == Direction.PINCH || direction == Direction.EXPAND)
                return true;
        }
        return false;
    }


    public boolean isTapGesture() {
        return tapGesture;
    }

    public boolean isRotateGesture() {
        return rotateGesture;
    }

    public boolean isExpandGesture() {
        return expandGesture;
    }

    @Override
    public String getPathString() {
        // A graphical path is written as "*" plus "x,y;" for each point and "null;" for null
        // points, which parse reads back into the same list.
        if (getType() == GestureType.GRAPHICAL && gestureTemplate != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("*");
            for (ContinuousGestureRecognizer.Pt point : gestureTemplate.pts) {
                if (point != null) {
                    sb.append(point.x).append(",").append(point.y).append(";");
                } else
                    sb.append("null;");
            }

            return sb.toString();
        } else if (!isGesturePathEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < gesturePath.size(); i++) {
                if (i > 0) {
                    sb.append("-");
                }
                sb.append(gesturePath.get(i).getAbreviation());
            }
            return sb.toString();
        } else
            return null;
    }

    @Override
    public CharSequence getDescription() {
        if (getType() == GestureType.GRAPHICAL)
            return "";
        else if (!isGesturePathEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Starts with the finger count; taps then give the TAP step and the tap count, and
            // other paths give the step names joined with " - ".
            sb.append(pointCount);
            sb.append(": ");

            if (tapGesture) {
                sb.append(Direction.TAP);
                sb.append("x");
                sb.append(gesturePath.size());
            } else {
                for (int i = 0; i < gesturePath.size(); i++) {
                    if (i > 0) {
                        sb.append(" - ");
                    }
                    sb.append(gesturePath.get(i).name());
                }
            }
            return sb;
        } else
            return "";
    }

    public CharSequence getDisplayName(Context ctx) {
        if (getType() == GestureType.GRAPHICAL)
            return "Graphical Gesture";
        else {

            StringBuilder sb = new StringBuilder();

            // Taps pick a localized label for one to three taps; four or more use the number
            // followed by the generic tap text.
            if (tapGesture) {
                switch (gesturePath.size()) {
                    case 1:
                        sb.append(ctx.getString(R.string.swipe_single_tap));
                        break;
                    case 2:
                        sb.append(ctx.getString(R.string.swipe_double_tap));
                        break;
                    case 3:
                        sb.append(ctx.getString(R.string.swipe_triple_tap));
                        break;
                    default:
                        sb.append(gesturePath.size());
                        sb.append(ctx.getString(R.string.swipe_x_tap));
                }
            } else if (holdGesture) {
                sb.append(ctx.getString(R.string.swipe_long_click));
            } else if (expandGesture) {
                // Only a path whose first step is PINCH gets the pinch label, so an expand path
                // that starts with a swipe step is labelled as expand.
                sb.append(ctx.getString((gesturePath.get(0) == Direction.PINCH) ? R.string.swipe_pinch : R.string.swipe_expand));
            } else if (rotateGesture) {
                sb.append(ctx.getString((gesturePath.get(0) == Direction.CW) ? R.string.swipe_rotate_cw : R.string.swipe_rotate_ccw));
            } else {
                sb.append(getPathName(gesturePath));
            }

            return sb;
        }
    }

    /**
     * Builds a label from the enum names, for example [UP, LEFT] gives "Swipe UP, LEFT"; a null or
     * empty path gives "<empty path>".
     */
    public static CharSequence getPathName(List<Direction> gesturePath) {
        if (gesturePath != null && !gesturePath.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Swipe ");
            for (int i = 0; i < gesturePath.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(gesturePath.get(i).name());
            }

            return sb;
        }

        return "<empty path>";
    }

    @Override
    public boolean fromJson(Context ctx, JSONObject jsonObject) {
        displayName = null;

        setEnabled(JsonUtil.parse(jsonObject, KEY_ENABLED, true));

        name = JsonUtil.parse(jsonObject, KEY_NAME, (String) null);
        pointCount = JsonUtil.parse(jsonObject, KEY_POINTS, 1);
        activeOnSuspension = JsonUtil.parse(jsonObject, KEY_ACTIVE_ON_SUSPENSION, TriStateEnum.DEFAULT);
        activeOnKeyboard = JsonUtil.parse(jsonObject, KEY_ACTIVE_ON_KEYBOARD, TriStateEnum.DEFAULT);
        activeOnLockScreen = JsonUtil.parse(jsonObject, KEY_ACTIVE_ON_LOCK_SCREEN, false);
        executeOnRelease = JsonUtil.parse(jsonObject, KEY_EXECUTE_ON_RELEASE, false);
        showToast = JsonUtil.parse(jsonObject, KEY_SHOW_TOAST, true);
        consumeTouchEvents = JsonUtil.parse(jsonObject, KEY_CONSUME_TOUCH_EVENTS, true);
        // -1 is the value a gesture gets when no order was stored.
        order = JsonUtil.parse(jsonObject, KEY_ORDER, -1);
        metastate = JsonUtil.parse(jsonObject, KEY_METASTATE, 0);

        startingZones = JsonUtil.parseArray(jsonObject, KEY_STARTING_ZONES, new TriggerEnum[]{TriggerEnum.NONE});

        // A missing or unreadable per-app section leaves an empty map, which later code relies on
        // never being null.
        try {
            perAppActionMap = new MapJsonParser<>(Launch.class).parse(jsonObject, KEY_PER_APP_ACTIONS);
            if (perAppActionMap == null) {
                perAppActionMap = new HashMap<>();
            }
        } catch (JSONException ex) {
            perAppActionMap = new HashMap<>();
        }

        String path = JsonUtil.parse(jsonObject, KEY_PATH, (String) null);
        // The path is parsed after the other fields, using the device's S Pen mode, so steps
        // unsupported there are dropped on load.
        parse(path, VersionUtil.isSpenMode(ctx));

        String launchUri = JsonUtil.parse(jsonObject, KEY_LAUNCH, (String) null);
        // With no launch key, the current launch is kept rather than cleared. Whatever parse
        // returns, loading always reports success.
        if (launchUri != null) {
            launch = new Launch(null);
            launch.fromURI(launchUri);
        }
        return true;
    }

    @Override
    public void toJson(Context ctx, JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_ENABLED, isEnabled());
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_POINTS, pointCount);
        // A null tri-state is written as DEFAULT, so fromJson gets a defined value back.
        jsonObject.put(KEY_ACTIVE_ON_SUSPENSION, activeOnSuspension != null ? activeOnSuspension.name() : TriStateEnum.DEFAULT);
        jsonObject.put(KEY_ACTIVE_ON_KEYBOARD, activeOnKeyboard != null ? activeOnKeyboard.name() : TriStateEnum.DEFAULT);
        jsonObject.put(KEY_ACTIVE_ON_LOCK_SCREEN, activeOnLockScreen);
        jsonObject.put(KEY_EXECUTE_ON_RELEASE, executeOnRelease);
        jsonObject.put(KEY_SHOW_TOAST, showToast);
        jsonObject.put(KEY_CONSUME_TOUCH_EVENTS, consumeTouchEvents);
        jsonObject.put(KEY_ORDER, order);
        jsonObject.put(KEY_METASTATE, metastate);
        new MapJsonParser<>(Launch.class).write(jsonObject, KEY_PER_APP_ACTIONS, perAppActionMap);

        JSONArray jsonArray = new JSONArray();
        for (TriggerEnum triggerEnum : startingZones)
            jsonArray.put(triggerEnum.name());

        jsonObject.put(KEY_STARTING_ZONES, jsonArray);
        // When getPathString returns null, org.json's put removes the key, and fromJson then reads
        // a null path and clears both forms.
        jsonObject.put(KEY_PATH, getPathString());

        if (launch != null)
            jsonObject.put(KEY_LAUNCH, launch.toJson());
    }

    @Override
    public TriggerEnum[] getStartingZones() {
        return startingZones;
    }

    public void setStartingZones(TriggerEnum... zones) {
        startingZones = zones;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    public int getGestureSize() {
        return gesturePath.size();
    }

    public void setCollision(boolean collision) {
        this.collision = collision;
    }

    public boolean isCollision() {
        return collision;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean isHoldGesture() {
        return holdGesture;
    }

    public boolean isDefaultGesture() {
        // Any subclass instance counts as a default gesture; only plain CustomGesture objects are
        // user-defined.
        return !getClass().equals(CustomGesture.class);
    }

    @Override
    public int getMetastate() {
        return metastate;
    }

    public void setMetastate(int metastate) {
        this.metastate = metastate;
    }

    @Override
    public GestureType getType() {
        // Decided by the path alone: an empty path means GRAPHICAL even when no template is set.
        return isGesturePathEmpty() ? GestureType.GRAPHICAL : GestureType.PATH;
    }

    public void setGraphicalGestureTemplate(ContinuousGestureRecognizer.Template template) {
        this.gestureTemplate = template;
    }

    @Override
    public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate() {
        return gestureTemplate;
    }

    @Override
    public List<Direction> getGesturePath() {
        return gesturePath;
    }

    public boolean isGesturePathEmpty() {
        return gesturePath == null || gesturePath.isEmpty();
    }

    public void setGesturePath(List<Direction> gesturePath) {
        // The list is copied, so later changes to the caller's list do not reach this gesture, and
        // then trimmed and re-flagged by initPath.
        this.gesturePath = gesturePath == null ? null : new ArrayList<>(gesturePath);
        initPath();
    }

    public boolean getRequiresBorder() {
        // True as soon as any starting zone needs a screen border.
        for (TriggerEnum triggerEnum : startingZones) {
            if (triggerEnum.getRequiresBorder())
                return true;
        }

        return false;
    }

    public boolean isCollision(CustomGesture gesture) {
        // Two gestures collide when any zone of one collides with any zone of the other.
        for (TriggerEnum start1 : startingZones) {
            for (TriggerEnum start2 : gesture.startingZones) {
                if (start1.isCollision(start2))
                    return true;
            }
        }

        return false;
    }

    @Override
    public String getActionName(Context ctx) {
        return getActionName(ctx, true);
    }

    public String getActionName(Context ctx, boolean showCategory) {
        // A non-null displayName wins. Otherwise the launch title is used, and the empty-launchpad
        // text is used when there is no launch or the title is null.
        if (displayName == null) {
            if (getLaunch() != null) {
                CharSequence title = getLaunch().getTitle(ctx, showCategory);
                return title != null ? title.toString() : ctx.getString(R.string.launchpad_empty);
            } else
                return ctx.getString(R.string.launchpad_empty);
        } else
            return displayName;
    }

    @Override
    public String toString() {
        return "Custom Gesture: " + gesturePath;
    }

    public boolean isGraphicalGesture() {
        return getGraphicalGestureTemplate() != null;
    }

    @Override
    public boolean isExecuteOnRelease() {
        return executeOnRelease;
    }

    public void setExecuteOnRelease(boolean executeOnRelease) {
        this.executeOnRelease = executeOnRelease;
    }

    @Override
    public Map<String, Launch> getPerAppActionMap() {
        return perAppActionMap;
    }

    public void setPerAppActionMap(Map<String, Launch> actionMap) {
        // Entries are copied into the existing map, so callers holding getPerAppActionMap's result
        // see the new contents.
        perAppActionMap.clear();
        perAppActionMap.putAll(actionMap);
    }

    public void setPerAppAction(String packageName, Launch launch) {
        if (launch != null) {
            // An icon-type launch does not replace an action; it only moves its icon data onto
            // whichever launch currently applies to that package, per-app or default. A null
            // launch is ignored.
            if (launch.getType() == LaunchTypeEnum.ICON) {
                Launch oldLaunch = getLaunchForApp(packageName);
                if (oldLaunch != null)
                    oldLaunch.setIconData(launch.getIconData());
            } else if (packageName == null || packageName.equals("_default")) {
                setLaunch(launch);
            } else
                getPerAppActionMap().put(packageName, launch);
        }
    }

    @Override
    public boolean getShowToast() {
        return showToast;
    }

    public void setConsumeTouchEvents(boolean consumeTouchEvents) {
        this.consumeTouchEvents = consumeTouchEvents;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public boolean getConsumeTouchEvents() {
        return consumeTouchEvents;
    }

}
