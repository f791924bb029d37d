/*
 * Draws electric arcs over the screen: while a finger is down, bolts run from eight border points
 * to the touch point, and four more bolts can trace the screen edges. Touch events record the
 * point and start or stop a looping vibration and a looping sound through the owning
 * MainActivity's SoundPool. A self-reposting runnable invalidates the view every frameDelay ms,
 * and each onDraw gives every bolt a new random shape. LightningBolt spreads random nodes along a
 * line, pushes them sideways with a bounded random walk, and strokes the path with two blurred
 * glow paints and a white core. The bolts share the outer corners, touchPoint, paints and
 * segmentCount, so each bolt must be generated and drawn in one call on the UI thread.
 */
package dj.dd.electricscreen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import dj.dd.electricscreen.R;
import dj.dd.electricscreen.config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LightningView extends View {
    private boolean debug = true;
    private final int frameDelay = 30;
    private String tag;
    private LightningBolt[] edges = new LightningBolt[4];
    /**
     * Indices 0 to 3 are fixed screen corners that the edge bolts also use; indices 4 to 7 are
     * moved to random border points on every bolt generation.
     */
    private Point[] corners = new Point[8];
    private Paint redPaint = new Paint(), glowPaint = new Paint(),
            innerGlowPaint = new Paint();
    /**
     * One bolt per corner, each ending at touchPoint while touching.
     */
    private LightningBolt[] lightnings = new LightningBolt[corners.length];
    /**
     * Shared by every bolt: the coordinate generators overwrite it, and node building, jitter and
     * path drawing read it, so it is only valid for the bolt that most recently ran generateBolt.
     */
    private int segmentCount = 40;
    private Paint[] strokePaints = new Paint[2];
    private Paint pointPaint = new Paint();
    /**
     * Bolts hold this same object as an endpoint, so updating its x and y moves them without
     * calling setEndpoints again.
     */
    private Point touchPoint = new Point();
    private boolean touching;
    private Vibrator vibrator;
    private MainActivity mainActivity;
    public String color;
    public boolean vibration;
    public boolean bordersEffect;
    public boolean sound;
    /**
     * Id returned by SoundPool.play on ACTION_DOWN, kept so the matching ACTION_UP or
     * ACTION_CANCEL can stop that looping stream.
     */
    private int streamId;

    public LightningView(Context context) {
        super(context);
        // getName returns the fully qualified class name; cutting off the first
        // AppConfig.packageName.length() characters leaves the rest as the log tag.
        tag = this.getClass().getName().substring(AppConfig.packageName.length());
        // The context must be a MainActivity, or this cast throws; its statusBarHeight, soundPool
        // and electricSoundId are used below.
        this.mainActivity = (MainActivity) context;

        // Order matters: corners must exist before initLightnings stores references to them, and
        // initPaints also fetches the vibrator that touch handling uses.
        initCorners();
        initPaints();
        initLightnings();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debug) Log.e(tag, "onTouch - " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching =
                                true;
                        touchPoint.x = (int) event.getX();
                        touchPoint.y = (int) event.getY();
                        long[] pattern = {
                                0, // start immediately
                                10, 100
                        };
                        // Vibrate for 10 ms, pause for 100 ms, repeating until cancelled
                        if (vibration)
                            vibrator.vibrate(pattern, 1);
                        if (sound) {
                            // Loop -1 repeats the sound until ACTION_UP or ACTION_CANCEL stops it
                            // through the saved streamId.
                            streamId = mainActivity.soundPool.play(mainActivity.electricSoundId, 1, 1, 0, -1, 1);
                            if (debug) Log.e(tag, "play, streamId - " + streamId);
                        }
                        // Redraws at once rather than waiting for the next frame tick.
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching =
                                false;
                        if (vibration)
                            stopVibration();
                        if (sound) {
                            if (debug) Log.e(tag, "stop, streamId - " + streamId);
                            mainActivity.soundPool.stop(streamId);
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE :
                        touchPoint.x = (int) event.getX();
                        touchPoint.y = (int) event.getY();
                        invalidate();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what lets the view receive the
                // later MOVE and UP events of the same gesture.
                return true;
            }
        });

        // Run an update runnable every 30 milliseconds (~33Hz).
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Handler created here binds to the UI thread's looper, so the first tick runs
                // there; later ticks are posted through the view itself.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        // The view's own post stops once the view is detached.
                        postDelayed(this, frameDelay);
                    }
                }, frameDelay);
            }
        });
    }

    private void initCorners() {
        if (debug) Log.e(tag, "initCorners");
        for (int i = 0; i < 2; i++) {
            // Both loop passes write the same four positions, so slots 4 to 7 start as copies of 0
            // to 3 until setFrameCorners moves them.
            corners[i * 4] = new Point(-1, -1);
            corners[i * 4 + 1] = new Point(AppConfig.screenWidth, 0);
            corners[i * 4 + 2] = new Point(AppConfig.screenWidth + 1, AppConfig.screenHeight - mainActivity.statusBarHeight);
            corners[i * 4 + 3] = new Point(0, AppConfig.screenHeight - mainActivity.statusBarHeight);
        }
    }

    private void initPaints() {
        if (debug) Log.e(tag, "initPaints");
        for (int i = 0; i < 2; i++) {
            strokePaints[i] = new Paint();
            strokePaints[i].setColor(Color.WHITE);
            strokePaints[i].setStyle(Paint.Style.STROKE);
        }
        // strokePaints[0] keeps the default width 0, a one-pixel hairline, so picking between the
        // two paints at random makes the core flicker in thickness.
        strokePaints[1].setStrokeWidth(3);
        // Fetched here so stopVibration and ACTION_DOWN have a Vibrator before any touch arrives.
        vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

        // Fill in the red paints.
        pointPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(10);
        redPaint.setColor(Color.RED);

        // Fill in the glow paint.
        glowPaint.setColor(0x77A6E3FF);
        glowPaint.setStrokeWidth(30);
        glowPaint.setDither(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect(new CornerPathEffect(25));
        // The wide, heavily blurred stroke gives the outer halo; innerGlowPaint repeats it
        // narrower and less blurred for a brighter band near the core.
        glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));

        innerGlowPaint.setColor(0x77A6E3FF);
        innerGlowPaint.setStrokeWidth(10);
        innerGlowPaint.setDither(true);
        innerGlowPaint.setStyle(Paint.Style.STROKE);
        innerGlowPaint.setStrokeJoin(Paint.Join.ROUND);
        innerGlowPaint.setStrokeCap(Paint.Cap.ROUND);
        innerGlowPaint.setPathEffect(new CornerPathEffect(25));
        innerGlowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

    }

    private void initLightnings() {
        if (debug) Log.e(tag, "initLightnings");
        for (int i = 0; i < corners.length; i++)
            lightnings[i] = new LightningBolt(corners[i], new Point(100, 100));

        // Each edge holds the same Point objects as corners 0 to 3, so the four edges form a
        // closed loop around the screen.
        edges[0] = new LightningBolt(corners[0], corners[1]);
        edges[1] = new LightningBolt(corners[1], corners[2]);
        edges[2] = new LightningBolt(corners[2], corners[3]);
        edges[3] = new LightningBolt(corners[3], corners[0]);
        // Flips the sign of the sideways offset; traced through applyJitter with these corner
        // positions, it keeps the offsets of all four edges pointing onto the screen.
        edges[2].positiveSide = false;
        edges[3].positiveSide = false;
        for (LightningBolt edge : edges) {
            edge.wide = true;
        }
    }

    public void stopVibration() {
        vibrator.cancel();
    }

    public void updateSettings() {
        Log.e(tag, "updateSettings");
        // Defaults apply when a key is absent: blue colour and vibration, borders and sound all
        // on.
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(mainActivity.getString(R.string.preference_name), Context.MODE_PRIVATE);
        color = sharedPreferences.getString(mainActivity.getString(R.string.preference_color), "blue");
        vibration = sharedPreferences.getBoolean(mainActivity.getString(R.string.preference_vibration), true);
        bordersEffect = sharedPreferences.getBoolean(mainActivity.getString(R.string.preference_borders_effect), true);
        sound = sharedPreferences.getBoolean(mainActivity.getString(R.string.preference_sound), true);
        updatePaints();
    }

    public void updatePaints() {
        if (debug) Log.e(tag, "updatePaints");
        Log.e(tag, "color - " + color);
        int glowColor = 0x77A6E3FF;
        // color must already be set (updateSettings does this), since equals is called on it; an
        // unrecognised name keeps the blue default.
        if (color.equals("red")) glowColor = 0x77FF6F6F;
        else if (color.equals("green")) glowColor = 0x77ACFFA6;
        else if (color.equals("blue")) glowColor = 0x77A6E3FF;
        else if (color.equals("orange")) glowColor = 0x77FF9025;
        strokePaints[0].setColor(Color.WHITE);
        strokePaints[1].setColor(Color.WHITE);
        glowPaint.setColor(glowColor);
        innerGlowPaint.setColor(glowColor);

    }

    /**
     * Draws the view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // All eight bolts share touchPoint as their end, so every arc converges on the finger.
        if (touching)
            for (int i = 0; i < corners.length; i++) {
                lightnings[i].setEndpoints(corners[i], touchPoint);
                lightnings[i].draw(canvas);
            }
        // bordersEffect stays false until updateSettings reads it, so edges are drawn only after
        // settings load.
        if (bordersEffect)
            for (LightningBolt edge : edges)
                edge.draw(canvas);
    }


    private class LightningBolt {
        /**
         * tan(angle) below is 1, so each sideways step can move by at most the distance between
         * neighbouring nodes.
         */
        private final int leftSpread = 20, rightSpread = 20, maxNodes = 300, spreadStep = 20, maxWidth = 100, minWidth = 0;
        private final double angle = Math.PI / 4, offset = 0;
        /**
         * Cap on the sideways offset outside the middle half of the bolt; maxEdgeRight caps it in
         * the middle half.
         */
        private final int maxEdgeLeft;
        private final int maxEdgeRight;

        Path path;
        /**
         * Sized from the outer segmentCount when the bolt is built: 40 for the first bolt, 20 for
         * later ones, since the constructor lowers it; generation never needs more than 20.
         */
        Point[] nodes = new Point[segmentCount];
        Point[] jittered = new Point[segmentCount];
        Point[] endpoints = new Point[2];
        boolean positiveSide = true;
        boolean wide = true;

        /**
         * Construct the LightningBolt.
         */
        private LightningBolt(Point p1, Point p2) {
            path = new Path();
            if (debug) Log.e(tag, "Lightning");
            if (p1.x == p2.x) {
                if (debug) Log.e(tag, "Points should not has equal x");
            }
            endpoints[0] = p1;
            endpoints[1] = p2;

            // Assigns the shared outer field, which also fixes the array size for every bolt built
            // after this one.
            segmentCount = 20;
            // Field initializers run before this body, so wide is true here, giving maxEdgeLeft 20
            // and maxEdgeRight 100.
            if (wide) {
                maxEdgeLeft = leftSpread;
                maxEdgeRight = rightSpread * 5;
            } else {
                maxEdgeLeft = leftSpread;
                maxEdgeRight = rightSpread * 15;
            }
        }


        /**
         * Draws the next offset uniformly from [currentX − dx, currentX + dx], clipped below at 0
         * and above at the cap. Example: currentX 10, dx 30, positive gives [0, 40]; not positive
         * gives [0, 20]. If currentX is above the cap, rightEdge falls below leftEdge and the
         * result lands between them, pulling the offset back down.
         */
        private double shiftCurrent(double currentX, double dx, boolean positive) {
            Log.e(tag, "shiftCurrent - " + currentX + ", " + dx);
            double leftEdge, rightEdge;
            if (positive) {
                leftEdge = Math.max(currentX - Math.tan(angle) * dx, 0);
                rightEdge = Math.min(currentX + Math.tan(angle) * dx, maxEdgeRight);
            } else {
                leftEdge = Math.max(currentX - Math.tan(angle) * dx, 0);
                rightEdge = Math.min(currentX + Math.tan(angle) * dx, maxEdgeLeft);
            }
            Log.e(tag, "edges - " + leftEdge + ", " + rightEdge);
            return leftEdge + Math.random() * (rightEdge - leftEdge);
        }

        /**
         * Dedupes through a HashSet, which loses order, so callers sort the result afterwards.
         */
        private ArrayList<Integer> removeDuplicates(ArrayList<Integer> coordinates) {
            ArrayList<Integer> unique = new ArrayList<Integer>();
            Set<Integer> set = new HashSet<Integer>();
            set.addAll(coordinates);
            unique.addAll(set);
            return unique;
        }

        private void generateBolt() {
            segmentCount = 20;
            // Runs for every bolt, so corners 4 to 7 move before the bolt reads its endpoints, and
            // each of the eight bolts and four edges moves them again.
            setFrameCorners();
            // Nearly vertical lines are sampled along y instead, since interpolating y from x
            // would divide by a tiny or zero x difference.
            if (Math.abs(endpoints[0].x - endpoints[1].x) < 5) {
                ArrayList<Integer> yCoordinates = generateYCoordinates(endpoints[0], endpoints[1]);
                setNodesFromY(yCoordinates, endpoints[0], endpoints[1]);
                applyJitter(endpoints[0], endpoints[1]);
            } else {
                ArrayList<Integer> xCoordinates = generateXCoordinates(endpoints[0], endpoints[1]);
                setNodesFromX(xCoordinates, endpoints[0], endpoints[1]);
                applyJitter(endpoints[0], endpoints[1]);
            }
        }

        private void setNodesFromX(ArrayList<Integer> xCoordinates, Point p1, Point p2) {
            for (int i = 0; i < segmentCount; i++) {
                nodes[i] = new Point();
                nodes[i].x = xCoordinates.get(i);
                // Integer interpolation on the line through p1 and p2. Example: p1 (0, 0), p2
                // (100, 50), x 40 gives 40 × 50 / 100 = 20; the x difference here is at least 5,
                // so it is never zero.
                nodes[i].y = (nodes[i].x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x) + p1.y;
            }
        }

        private ArrayList<Integer> generateXCoordinates(Point p1, Point p2) {
            // generate segment coordinates using uniform distribution [min, max]
            int dx = Math.abs(p1.x - p2.x);
            ArrayList<Integer> xCoordinates = new ArrayList<Integer>();
            xCoordinates.add(Math.min(p1.x, p2.x));
            // Fills the segmentCount − 2 middle slots with uniform values in [min, min + dx); the
            // ends are the exact endpoint coordinates, so after sorting the path starts and ends
            // on them.
            for (int i = 1; i < segmentCount - 1; i++)
                xCoordinates.add((int) (xCoordinates.get(0) + dx * 0.0 + Math.random() * dx * 1.0));
            xCoordinates.add(Math.max(p1.x, p2.x));
            xCoordinates = removeDuplicates(xCoordinates);
            Collections.sort(xCoordinates);
            // Duplicates shrink the list, so segmentCount becomes the real node count, at most 20.
            segmentCount = xCoordinates.size();
            return xCoordinates;
        }

        /**
         * Moves the frame points to random positions on the screen borders.
         */
        private void setFrameCorners() {
            // Left, top, right and bottom borders get one random point each.
            corners[4].x = 0;
            corners[4].y = pickRandomY();
            corners[5].x = pickRandomX();
            corners[5].y = 0;
            corners[6].x = AppConfig.screenWidth;
            corners[6].y = pickRandomY();
            corners[7].x = pickRandomX();
            corners[7].y = AppConfig.screenHeight;
        }

        private void setNodesFromY(ArrayList<Integer> yCoordinates, Point p1, Point p2) {
            for (int i = 0; i < segmentCount; i++) {
                nodes[i] = new Point();
                nodes[i].y = yCoordinates.get(i);
                // When both y values match, every node takes p1's x, avoiding division by zero.
                nodes[i].x = (p2.y == p1.y) ? p1.x : (nodes[i].y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
                Log.e(tag, "nodes - [" + nodes[i].x + ", " + nodes[i].y + "]");
            }
        }

        private int pickRandomX() {
            int x = (int) (Math.random() * AppConfig.screenWidth);
            // Draws again until the value differs from the touch x.
            return (touchPoint.x != x) ? x : pickRandomX();
        }

        private ArrayList<Integer> generateYCoordinates(Point p1, Point p2) {
            // generate segment coordinates using uniform distribution [min, max]
            int dy = Math.abs(p1.y - p2.y);
            ArrayList<Integer> yCoordinates = new ArrayList<Integer>();
            yCoordinates.add(Math.min(p1.y, p2.y));
            for (int i = 1; i < segmentCount - 1; i++)
                yCoordinates.add((int) (yCoordinates.get(0) + dy * 0.0 + Math.random() * dy * 1.0));
            yCoordinates.add(Math.max(p1.y, p2.y));
            yCoordinates = removeDuplicates(yCoordinates);
            Collections.sort(yCoordinates);
            segmentCount = yCoordinates.size();
            return yCoordinates;
        }

        private int pickRandomY() {
            int y = (int) (Math.random() * AppConfig.screenHeight);
            return (touchPoint.y != y) ? y : pickRandomY();
        }

        private void applyJitter(Point p1, Point p2) {
            // Angle of the perpendicular to the line; a zero x difference gives an infinite slope
            // whose atan is ±π/2.
            double angle = Math.atan((p2.y - p1.y) / ((double) (p2.x - p1.x))) + Math.PI / 2;
            double dx = 0;
            for (int i = 0; i < segmentCount; i++) {
                // add random offset perpendicular to the bolt
                if (i == 0) dx = 0;
                else if (i == segmentCount - 1) dx = 0;
                else {
                    // With 20 nodes this is i = 6 to 14, which may wander up to maxEdgeRight;
                    // nodes nearer the ends are held under maxEdgeLeft, so the bolt bulges in the
                    // middle.
                    if ((i > segmentCount / 4) && (i < segmentCount * 3 / 4))
                        dx = shiftCurrent(dx, distance(nodes[i], nodes[i - 1]), true);
                    else
                        dx = shiftCurrent(dx, distance(nodes[i], nodes[i - 1]), false);
                }
                jittered[i] = new Point();
                // True when the perpendicular angle is a multiple of π/2: a horizontal line gives
                // π/2, and a zero x difference gives 0 or π; here only y is shifted.
                if (angle % (Math.PI / 2) == 0) {
                    jittered[i].x = nodes[i].x;
                    jittered[i].y = (int) (nodes[i].y + (positiveSide ? 1 : -1) * dx);
                } else if (angle % (Math.PI) == 0) {
                    jittered[i].x = nodes[i].y;
                    jittered[i].y = (int) (nodes[i].x + dx);
                } else {
                    // Each component is cast to int before the sign is applied, then added to the
                    // node on the straight line.
                    jittered[i].x = (positiveSide ? 1 : -1) * (int) (Math.cos(angle) * dx) + nodes[i].x;
                    jittered[i].y = (positiveSide ? 1 : -1) * (int) (Math.sin(angle) * dx) + nodes[i].y;
                }
            }
        }

        /*
         * Calculate distance between two points
         */
        private double distance(Point p1, Point p2) {
            // Euclidean distance, used as the maximum step of the sideways walk.
            return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
        }

        /**
         * Draws the lightning to the canvas.
         */
        public void draw(Canvas canvas) {
            generateBolt();
            path.moveTo(jittered[0].x, jittered[0].y);
            // Starting at 0 repeats the first node as a zero-length segment after moveTo.
            for (int i = 0; i < segmentCount; i++) {
                path.lineTo(jittered[i].x, jittered[i].y);
            }

            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, innerGlowPaint);


            // Random index 0 or 1 picks the hairline or the 3-pixel white core.
            Paint strokePaint = strokePaints[(int) (Math.random() * 2)];

            // Draw the bolt.
            canvas.drawPath(path, strokePaint);
            // Reset the path for the next frame.
            path.rewind();
        }

        /**
         * Stores the Point references, so later changes to touchPoint or the corners move the
         * bolt.
         */
        public void setEndpoints(Point p1, Point p2) {
            endpoints[0] = p1;
            endpoints[1] = p2;
        }
    }


}
