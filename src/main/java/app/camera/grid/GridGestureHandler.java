/*
 * Turns RecyclerView touch events into grid gestures for a GestureListener, using the state field
 * as a small machine with the states NONE, PINCH and MOVE. While the state is NONE, events feed a
 * ScaleGestureDetector, where a scale begin moves the state to PINCH. They also feed a
 * GestureDetector: a tap over a child reports onTap, and a long press over a child moves the state
 * to MOVE and reports onDragMove. In PINCH or MOVE, onInterceptTouchEvent returns true, so
 * RecyclerView routes the rest of the gesture to onTouchEvent. Lifting or cancelling a drag, or
 * the end of a scale, returns the state to NONE. No gesture can start while enabled is false.
 */
package app.camera.grid;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Detects pinch, long-press drag and tap gestures on the grid and reports them to a {@link GestureListener}.
 */
public final class GridGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener implements RecyclerView.OnItemTouchListener {

    /**
     * Callbacks fired from the touch paths below; onZoom receives a signed percentage derived from
     * each scale step.
     */
    public interface GestureListener {
        void onPinchEnd();

        void onDragMove(Point point, View view, int i2);

        void onTap(View view, int i2);

        void onZoom(float f);

        void onDragEnd();

        void onPinchStart();

        void onDragStart(Point point);
    }

    /**
     * Checked before a gesture starts and in the scale callbacks; false blocks taps, long presses
     * and pinch handling.
     */
    public boolean enabled;

    public final GestureListener listener;

    /**
     * Long-press position; drag offsets reported during MOVE are measured from it.
     */
    public Point lastPoint;

    public GestureDetector gestureDetector;

    public ScaleGestureDetector scaleDetector;

    /**
     * Current gesture; its ordinal drives the branches below (1 is PINCH, 2 is MOVE).
     */
    public GestureState state;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child;
        // The detectors are fed here only while idle; afterwards onTouchEvent receives the events.
        if (this.enabled && this.state == GestureState.NONE) {
            ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
            scaleGestureDetector.onTouchEvent(motionEvent);
            // State is checked again because the scale detector may have just switched to PINCH,
            // in which case no tap is reported.
            if (this.state == GestureState.NONE && (child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY())) != null && this.listener != null) {
                GestureDetector gestureDetector = this.gestureDetector;
                // True only when onSingleTapUp fired in state NONE; the position is -1 if the
                // child has no view holder.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    GestureListener gestureListener = this.listener;
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    gestureListener.onTap(child, holder != null ? holder.getAbsoluteAdapterPosition() : -1);
                }
            }
        }
        int action = motionEvent.getAction();
        // An up (1) or cancel (3) ends a drag even when it arrives on the intercept path.
        if ((action == 1 || action == 3) && this.state.ordinal() == 2) {
            GestureListener gestureListener2 = this.listener;
            gestureListener2.onDragEnd();
            this.state = GestureState.NONE;
        }
        // Returning true in PINCH or MOVE claims the touch stream so later events reach
        // onTouchEvent.
        return this.state.interceptsTouch();
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int ordinal = this.state.ordinal();
        if (ordinal != 1) {
            if (ordinal == 2) {
                int action = motionEvent.getAction();
                if (action != 1) {
                    if (action == 2) {
                        // For a move event, the offset from the long-press point goes to
                        // onDragStart, e.g. lastPoint (100, 200) and touch (130, 190) give (30,
                        // -10).
                        Point point = new Point(((int) motionEvent.getX()) - this.lastPoint.x, ((int) motionEvent.getY()) - this.lastPoint.y);
                        GestureListener gestureListener = this.listener;
                        gestureListener.onDragStart(point);
                        return;
                    } else if (action != 3) {
                        // Other actions during a drag are ignored; only up and cancel fall through
                        // to end it.
                        return;
                    }
                }
                GestureListener gestureListener2 = this.listener;
                gestureListener2.onDragEnd();
                this.state = GestureState.NONE;
            }
            return;
        }
        // During a pinch, every event goes to the scale detector so onScale and onScaleEnd keep
        // firing.
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        scaleGestureDetector.onTouchEvent(motionEvent);
    }

    public GridGestureHandler(Context context, final WeakReference<RecyclerView> recyclerView, GestureListener gestureListener) {

        this.listener = gestureListener;
        this.enabled = true;
        this.lastPoint = new Point(0, 0);
        this.state = GestureState.NONE;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                if (GridGestureHandler.this.enabled && GridGestureHandler.this.state == GestureState.PINCH) {
                    GestureListener gestureListener = GridGestureHandler.this.listener;
                    // Converts the scale factor to a percentage change, e.g. factor 1.05 gives 5
                    // and factor 0.9 gives -10.
                    gestureListener.onZoom(-(1.0F - scaleGestureDetector.getScaleFactor()) * 100.0F);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // A pinch starts only from NONE, so it cannot interrupt a drag.
                if (GridGestureHandler.this.enabled && GridGestureHandler.this.state == GestureState.NONE) {
                    GridGestureHandler.this.state = GestureState.PINCH;
                    GestureListener gestureListener = GridGestureHandler.this.listener;
                    gestureListener.onPinchStart();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                if (GridGestureHandler.this.enabled && GridGestureHandler.this.state == GestureState.PINCH) {
                    GridGestureHandler.this.state = GestureState.NONE;
                    GestureListener gestureListener = GridGestureHandler.this.listener;
                    gestureListener.onPinchEnd();
                }
            }
        });
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (GridGestureHandler.this.enabled && GridGestureHandler.this.state == GestureState.NONE) {
                    RecyclerView view = recyclerView.get();
                    if (view != null) {
                        View findChildViewUnder = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if (findChildViewUnder != null && GridGestureHandler.this.listener != null) {
                            // Entering MOVE makes the next onInterceptTouchEvent return true,
                            // which hands the drag to onTouchEvent.
                            GridGestureHandler.this.state = GestureState.MOVE;
                            Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                            GridGestureHandler.this.lastPoint = point;
                            GestureListener gestureListener = GridGestureHandler.this.listener;
                            RecyclerView.ViewHolder holder = view.getChildViewHolder(findChildViewUnder);
                            gestureListener.onDragMove(point, findChildViewUnder, holder != null ? holder.getAbsoluteAdapterPosition() : -1);
                        }
                    }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Reporting a tap only in NONE keeps a tap that ends a pinch or drag from also
                // selecting a cell.
                return GridGestureHandler.this.state == GestureState.NONE;
            }
        });
    }


    /**
     * Each constant states whether the handler claims the touch stream while in that state.
     */
    public enum GestureState {
        NONE {
            @Override
            public boolean interceptsTouch() {
                return false;
            }
        },
        PINCH {
            @Override
            public boolean interceptsTouch() {
                return true;
            }
        },
        MOVE {
            @Override
            public boolean interceptsTouch() {
                return true;
            }
        };

        public abstract boolean interceptsTouch();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
