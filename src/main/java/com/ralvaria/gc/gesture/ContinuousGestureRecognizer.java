package com.ralvaria.gc.gesture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Matches a drawn path against stored templates and gives a probability per template. Point
 * lists use null as a stroke separator. Each stroke is resampled to a fixed number of points and
 * moved to its own centroid; all strokes of a path share one scale, taken from the largest
 * stroke, so the size and place of the drawing do not matter but its shape does. A template
 * matches only a path with the same number of strokes, compared stroke by stroke in list order.
 */
public class ContinuousGestureRecognizer {

    /**
     * Probability at and above which a template counts as matched.
     */
    public static final double THRESHOLD = 0.5;

    /**
     * Points per resampled stroke; resample spaces them length / 31 apart, the first at the start
     * and the last at the end.
     */
    private static final int SAMPLE_POINTS = 32;
    /**
     * Spread of the mean point distance, measured with the largest stroke scaled to 1. A mean
     * distance of about 0.14 gives THRESHOLD.
     */
    private static final double SIGMA = 0.12;

    private List<Pattern> patterns;
    /**
     * The prepared strokes of each pattern's template, in the order of patterns.
     */
    private List<double[][][]> templates = new ArrayList<>();

    public ContinuousGestureRecognizer(List<Pattern> patterns) {
        // The list is kept, not copied, and templates are indexed alongside it, so it must not
        // change after construction.
        this.patterns = patterns;
        for (Pattern pattern : patterns) {
            templates.add(prepare(pattern.template.pts));
        }
    }

    /**
     * @return one result per pattern, best first
     * @throws IllegalArgumentException when the input has fewer than 2 points
     */
    public List<Result> recognize(List<Pt> input) {
        // Two single-point strokes also pass; a single point throws.
        if (count(input) < 2) {
            throw new IllegalArgumentException("at least 2 points are required");
        }
        double[][][] strokes = prepare(input);
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < patterns.size(); i++) {
            results.add(new Result(patterns.get(i), probability(strokes, templates.get(i))));
        }
        // Collections.sort is stable, so equal probabilities keep the order of patterns.
        Collections.sort(results, new Comparator<Result>() {
            @Override
            public int compare(Result lhs, Result rhs) {
                return Double.compare(rhs.probability, lhs.probability);
            }
        });
        return results;
    }

    /**
     * Fits the points into the box at (x,y) of the given size, keeping the aspect ratio and
     * centring the smaller side. Returns a new list; nulls are kept.
     */
    public static List<Pt> normalize(List<Pt> pts, int x, int y, int width, int height) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Pt pt : pts) {
            if (pt != null) {
                minX = Math.min(minX, pt.x);
                minY = Math.min(minY, pt.y);
                maxX = Math.max(maxX, pt.x);
                maxY = Math.max(maxY, pt.y);
            }
        }
        int w = maxX - minX;
        int h = maxY - minY;
        // A single point or a path of equal points gets scale 0 and lands in the centre.
        double scale = Math.max(w, h) == 0 ? 0 : Math.min((double) width / Math.max(w, 1), (double) height / Math.max(h, 1));
        double offsetX = x + (width - w * scale) / 2;
        double offsetY = y + (height - h * scale) / 2;
        List<Pt> result = new ArrayList<>(pts.size());
        for (Pt pt : pts) {
            if (pt == null) {
                result.add(null);
            } else {
                // Rounded to whole pixels, so nearby points may become equal.
                result.add(new Pt((int) Math.round(offsetX + (pt.x - minX) * scale), (int) Math.round(offsetY + (pt.y - minY) * scale)));
            }
        }
        return result;
    }

    private static int count(List<Pt> pts) {
        int count = 0;
        for (Pt pt : pts) {
            if (pt != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Splits at nulls into non-empty strokes.
     */
    private static List<List<Pt>> split(List<Pt> pts) {
        // Leading, trailing and repeated nulls make no empty strokes.
        List<List<Pt>> strokes = new ArrayList<>();
        List<Pt> stroke = null;
        for (Pt pt : pts) {
            if (pt == null) {
                stroke = null;
            } else {
                if (stroke == null) {
                    stroke = new ArrayList<>();
                    strokes.add(stroke);
                }
                stroke.add(pt);
            }
        }
        return strokes;
    }

    /**
     * @return per stroke SAMPLE_POINTS points as {x, y}, each stroke centred on its centroid and
     * all scaled so that the largest stroke's longer side is 1
     */
    private static double[][][] prepare(List<Pt> pts) {
        List<List<Pt>> strokes = split(pts);
        double[][][] result = new double[strokes.size()][][];
        double size = 0;
        for (int i = 0; i < result.length; i++) {
            double[][] stroke = resample(strokes.get(i));
            double cx = 0, cy = 0;
            for (double[] p : stroke) {
                // The centroid is the mean of the resampled points, so an uneven density of raw
                // points does not shift it.
                cx += p[0] / SAMPLE_POINTS;
                cy += p[1] / SAMPLE_POINTS;
            }
            // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (double[] p : stroke) {
                p[0] -= cx;
                p[1] -= cy;
                minX = Math.min(minX, p[0]);
                minY = Math.min(minY, p[1]);
                maxX = Math.max(maxX, p[0]);
                maxY = Math.max(maxY, p[1]);
            }
            // One scale for all strokes keeps their relative sizes: a stroke half as large as
            // another stays half as large.
            size = Math.max(size, Math.max(maxX - minX, maxY - minY));
            result[i] = stroke;
        }
        // When no stroke has any length, all points are already at 0 and are left unscaled.
        if (size > 0) {
            for (double[][] stroke : result) {
                for (double[] p : stroke) {
                    p[0] /= size;
                    p[1] /= size;
                }
            }
        }
        return result;
    }

    /**
     * Places SAMPLE_POINTS points at equal distances along the stroke. A stroke without length
     * gives copies of its first point.
     */
    private static double[][] resample(List<Pt> stroke) {
        double length = 0;
        for (int i = 1; i < stroke.size(); i++) {
            length += segment(stroke, i);
        }
        double[][] result = new double[SAMPLE_POINTS][];
        // Example: a stroke 62 long gives step 2, so points at 0, 2, ..., 62.
        double step = length / (SAMPLE_POINTS - 1);
        // Walks the segments; done is the length of the stroke before the segment from i-1 to i.
        int i = 1;
        double done = 0;
        for (int n = 0; n < SAMPLE_POINTS; n++) {
            double target = n * step;
            // i never passes the last segment, so a target past the end by rounding is clamped by
            // t <= 1.
            while (i < stroke.size() - 1 && done + segment(stroke, i) < target) {
                done += segment(stroke, i);
                i++;
            }
            // Also covers a single-point stroke, for which stroke.get(1) does not exist.
            if (length == 0) {
                result[n] = new double[]{stroke.get(0).x, stroke.get(0).y};
            } else {
                Pt a = stroke.get(i - 1);
                Pt b = stroke.get(i);
                double d = segment(stroke, i);
                // A zero-length segment from repeated points gives its start point instead of
                // dividing by zero.
                double t = d == 0 ? 0 : Math.min(1, (target - done) / d);
                result[n] = new double[]{a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t};
            }
        }
        return result;
    }

    private static double segment(List<Pt> stroke, int i) {
        return Math.hypot(stroke.get(i).x - stroke.get(i - 1).x, stroke.get(i).y - stroke.get(i - 1).y);
    }

    /**
     * A Gaussian of the mean distance between corresponding points; 0 when the stroke counts
     * differ.
     */
    private static double probability(double[][][] input, double[][][] template) {
        // Strokes are paired in list order, so the same strokes drawn in another order score
        // lower.
        if (input.length != template.length) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < input.length; i++) {
            for (int n = 0; n < SAMPLE_POINTS; n++) {
                sum += Math.hypot(input[i][n][0] - template[i][n][0], input[i][n][1] - template[i][n][1]);
            }
        }
        // Every stroke has SAMPLE_POINTS points, so each stroke weighs the same in the mean.
        double distance = sum / (input.length * SAMPLE_POINTS);
        // Example: mean distance 0.24, twice SIGMA, gives exp(-2), about 0.135; distance 0 gives
        // 1.
        return Math.exp(-distance * distance / (2 * SIGMA * SIGMA));
    }

    public static class Pt {
        /**
         * Whole-number coordinates; normalize rounds to these.
         */
        public int x, y;

        public Pt(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Template {
        public List<Pt> pts;

        /**
         * @param id not used
         */
        public Template(String id, List<Pt> pts) {
            this.pts = pts;
        }

        /**
         * @return the number of strokes, i.e. the non-empty parts between nulls. In a recorded
         * path that is the number of fingers: GraphicalGesturePathStack adds a null inside a
         * stroke only after moveTo, which nothing calls.
         */
        public int getTouchPointCount() {
            return split(pts).size();
        }
    }

    public static class Pattern {
        private Template template;
        /**
         * Any object of the caller's, handed back through the result.
         */
        private Object context;

        public Pattern(Template template, Object context) {
            this.template = template;
            this.context = context;
        }

        public Object getContext() {
            return context;
        }
    }

    public static class Result {
        private Pattern pattern;
        private double probability;

        Result(Pattern pattern, double probability) {
            this.pattern = pattern;
            this.probability = probability;
        }

        public Pattern getPattern() {
            return pattern;
        }

        public double getProbability() {
            return probability;
        }

        /**
         * @return the probability as a share of THRESHOLD, capped at 100; 100 exactly when matched
         */
        public int getProbabilityPercent() {
            // Example: probability 0.25 gives 50, and 0.499 gives 99.8, cut to 99, so 100 means
            // matched.
            return probability >= THRESHOLD ? 100 : (int) Math.min(99, 100 * probability / THRESHOLD);
        }
    }
}
