/*
 * Draws a scrollable programme guide entirely on its own canvas, with no child views. setEPGData
 * only stores the data and the clock to use; recalculateAndRedraw must follow, because it finds
 * the earliest start and latest end of all events and sets the scroll offsets, and every position
 * helper measures from that earliest start. onDraw paints four layers in a fixed order from those
 * helpers, which turn times and channel indexes into pixels and back using mScrollX and mScrollY.
 * Drags, flings and taps go through a GestureDetector that changes the two offsets, with a
 * Scroller driving flings and animated jumps. Images are fetched on first use through Glide and
 * cached by URL.
 */
package es.sytenex.playradio.View.TabletEPG;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Programme guide grid for tablets: one row per channel of the EPGData (logo, or name, in a fixed
 * column on the left) and its events laid out along a time axis (hours on a bar at the top), with
 * a line at the current time. Events show their image, play icon and title; the current one is
 * highlighted. The grid scrolls and flings in both directions; a tap on a channel or an event is
 * reported to the EPGClickListener with its indexes in the EPGData. Times are shown in Madrid
 * time, the guide's own.
 */
public class EPG extends ViewGroup {

    /**
     * One minute in milliseconds, the unit the time-to-pixel conversions divide by.
     */
    private static final long MINUTE = 60 * 1000L;
    /** Hour marks on the time bar every half hour. */
    private static final long TIME_LABEL_SPACING = 30 * MINUTE;
    /**
     * Used both to line half-hour marks up with local wall-clock time and to format their labels.
     */
    private static final DateTimeZone GUIDE_ZONE = DateTimeZone.forID("Europe/Madrid");

    private EPGData mEPGData;
    private EPGClickListener mClickListener;
    private LocalDateTime mNow;

    // Sizes in pixels
    private final int mRowHeight;
    /**
     * The channel column is a square as tall as a row plus 40 dp, so a logo fits with room for a
     * name.
     */
    private final int mChannelWidth;
    private final int mTimeBarHeight;
    private final int mMargin;
    /**
     * Horizontal scale: at 4 dp a minute an hour is 240 dp wide and the half-hour marks are 120 dp
     * apart.
     */
    private final float mPixelsPerMinute;

    /**
     * Paints and rects are reused on every frame instead of being allocated in onDraw; mDrawRect
     * is reset before each use by both drawEvents and drawChannels.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDrawRect = new Rect();
    private final Rect mClipRect = new Rect();

    private final int mEventColor;
    private final int mCurrentEventColor;
    private final int mAccentColor;

    /** First event start of all channels: time 0 of the grid. */
    private long mTimeLowerBoundary;
    /**
     * Latest event end of all channels; with the lower boundary it fixes the full grid width used
     * by getMaxScrollX.
     */
    private long mTimeUpperBoundary;

    /**
     * Grid offsets in pixels, kept between 0 and getMaxScrollX/getMaxScrollY by clampX and clampY;
     * the view's own scroll position is not used, the position helpers subtract these instead.
     */
    private int mScrollX;
    private int mScrollY;
    /**
     * Animates flings and the jump made by recalculateAndRedraw; computeScroll copies its position
     * into mScrollX and mScrollY each frame.
     */
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    /** Loaded images by URL (channel logos, event images) and the URLs being loaded. */
    private final Map<String, Bitmap> mImages = new HashMap<>();
    /**
     * A URL is added here when its request starts so later frames don't request it again; only
     * onLoadCleared removes it.
     */
    private final Set<String> mImagesLoading = new HashSet<>();

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; without this call the guide would draw nothing.
        setWillNotDraw(false);

        mRowHeight = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        mMargin = dp(2);
        mChannelWidth = mRowHeight + dp(40);
        mTimeBarHeight = dp(32);
        // mRowHeight comes from resources; the other sizes are fixed dp values converted to
        // pixels.
        mPixelsPerMinute = dp(4);

        mEventColor = ContextCompat.getColor(context, R.color.guia_tv_item_viewholder_background);
        mCurrentEventColor = ContextCompat.getColor(context, R.color.guia_tv_item_viewholder_now_background);
        mAccentColor = ContextCompat.getColor(context, R.color.colorAccent);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));

        mScroller = new Scroller(context);
        // The listener is an inner class, so it reads and changes this view's scroll offsets and
        // data directly.
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
    }

    /**
     * now is the time the grid marks as current; null uses the device clock.
     */
    public void setEPGData(EPGData epgData, LocalDateTime now) {
        // Only stored: the time boundaries and the scroll position stay as they were until
        // recalculateAndRedraw runs.
        mEPGData = epgData;
        mNow = now;
    }

    public void setEPGClickListener(EPGClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Lays the grid out again for the current data and scrolls to the top with the current time
     * at the centre (or to the start of the day when now is outside it); withAnimation scrolls
     * there smoothly.
     */
    public void recalculateAndRedraw(boolean withAnimation) {
        // Start from opposite extremes so the first event sets both; with no events the lower
        // boundary stays above the upper one.
        mTimeLowerBoundary = Long.MAX_VALUE;
        mTimeUpperBoundary = Long.MIN_VALUE;
        if (mEPGData != null && mEPGData.hasData()) {
            for (int i = 0; i < mEPGData.getChannelCount(); i++) {
                for (EPGEvent event : mEPGData.getEvents(i)) {
                    mTimeLowerBoundary = Math.min(mTimeLowerBoundary, event.getStart());
                    mTimeUpperBoundary = Math.max(mTimeUpperBoundary, event.getEnd());
                }
            }
        }
        // No events at all: both boundaries become 0, so the grid is zero wide and getMaxScrollX
        // gives 0.
        if (mTimeLowerBoundary > mTimeUpperBoundary) {
            mTimeLowerBoundary = mTimeUpperBoundary = 0;
        }

        // Stops any running fling so it cannot override the new position.
        mScroller.forceFinished(true);
        int targetX = 0;
        long now = getNowMillis();
        if (now >= mTimeLowerBoundary && now <= mTimeUpperBoundary) {
            // getXFrom already adds mChannelWidth and subtracts mScrollX, so undoing both gives
            // now's offset in the whole grid; half the event area's width is then taken off to
            // centre it. Example: now 90 minutes after the lower boundary at 4 pixels a minute is
            // 360; with a 1000-pixel view and 200-pixel column, 360 - 400 = -40, clamped to 0.
            targetX = clampX(getXFrom(now) + mScrollX - mChannelWidth - (getWidth() - mChannelWidth) / 2);
        }
        if (withAnimation) {
            // Moves x to the target and y back to 0 over 600 ms; computeScroll applies each step.
            mScroller.startScroll(mScrollX, mScrollY, targetX - mScrollX, -mScrollY, 600);
        } else {
            mScrollX = targetX;
            mScrollY = 0;
        }
        // Schedules a frame, which calls computeScroll and onDraw.
        postInvalidateOnAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No child views: everything is drawn.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sized after the data arrived (e.g. the grid was GONE): centre now again.
        if (oldw == 0 && mEPGData != null) {
            recalculateAndRedraw(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layers and the position helpers read mEPGData, so nothing is drawn until there is
        // data.
        if (mEPGData == null || !mEPGData.hasData()) {
            return;
        }
        // Order matters: the now line follows the time bar so it crosses it, and the channel
        // column is painted last over its own area.
        drawEvents(canvas);
        drawTimeBar(canvas);
        drawNowLine(canvas);
        drawChannels(canvas);
    }

    private void drawEvents(Canvas canvas) {
        canvas.save();
        // Keeps events scrolled past the edges from painting over the channel column or the time
        // bar.
        mClipRect.set(mChannelWidth, mTimeBarHeight, getWidth(), getHeight());
        canvas.clipRect(mClipRect);

        // The visible time window runs from the left edge of the event area to the right edge of
        // the view; events entirely outside it are skipped.
        long visibleStart = getTimeFrom(mChannelWidth);
        long visibleEnd = getTimeFrom(getWidth());
        for (int channel = getFirstVisibleChannel(); channel <= getLastVisibleChannel(); channel++) {
            List<EPGEvent> events = mEPGData.getEvents(channel);
            int top = getTopFrom(channel);
            for (EPGEvent event : events) {
                if (event.getEnd() < visibleStart || event.getStart() > visibleEnd) {
                    continue;
                }
                // The horizontal margins leave a gap between consecutive events; the top already
                // includes the row's margin from getTopFrom.
                mDrawRect.set(getXFrom(event.getStart()) + mMargin, top, getXFrom(event.getEnd()) - mMargin, top + mRowHeight);
                drawEvent(canvas, event, mDrawRect);
            }
        }
        canvas.restore();
    }

    private void drawEvent(Canvas canvas, EPGEvent event, Rect rect) {
        // The current event gets the highlight colour, every other event the normal one.
        mPaint.setColor(event.isCurrent() ? mCurrentEventColor : mEventColor);
        canvas.drawRect(rect, mPaint);

        int textLeft = rect.left + mMargin * 4;
        // Square image on the left, with the play icon centred on it.
        Bitmap image = getImage(event.getImage(), mRowHeight);
        // The image is drawn only when the event is wider than two row heights, leaving room for
        // the title. Example: with a 100-pixel row and 4 pixels a minute, an event must last over
        // 50 minutes; shorter ones show text only, starting 4 margins in.
        if (image != null && rect.width() > mRowHeight * 2) {
            // A square as tall as the row, since the event rect is exactly mRowHeight high; a null
            // source rect scales the whole bitmap into it.
            Rect imageRect = new Rect(rect.left, rect.top, rect.left + mRowHeight, rect.bottom);
            canvas.drawBitmap(image, null, imageRect, null);
            Bitmap playIcon = event.getPlayIcon();
            if (playIcon != null) {
                int left = imageRect.centerX() - playIcon.getWidth() / 2;
                int top = imageRect.centerY() - playIcon.getHeight() / 2;
                canvas.drawBitmap(playIcon, left, top, null);
            }
            textLeft = imageRect.right + mMargin * 4;
        }

        if (event.getTitle() != null) {
            // Text space is what remains after the image (or left padding) and a right padding of
            // 4 margins; no room means no title.
            float available = rect.right - textLeft - mMargin * 4;
            if (available > 0) {
                CharSequence title = TextUtils.ellipsize(event.getTitle(), mTextPaint, available, TextUtils.TruncateAt.END);
                // ascent is negative and descent positive, so half their sum is how far the text's
                // middle sits from the baseline; subtracting it centres the text vertically in the
                // rect.
                float baseline = rect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(title, 0, title.length(), textLeft, baseline, mTextPaint);
            }
        }
    }

    private void drawTimeBar(Canvas canvas) {
        mPaint.setColor(mEventColor);
        // The bar's background spans only the event columns; the channel column paints the
        // top-left corner later.
        canvas.drawRect(mChannelWidth, 0, getWidth(), mTimeBarHeight, mPaint);

        canvas.save();
        canvas.clipRect(mChannelWidth, 0, getWidth(), mTimeBarHeight);
        // First mark at or before the left edge, on a half hour.
        long first = getTimeFrom(mChannelWidth);
        // Adding the zone offset makes the remainder count from local half hours, and subtracting
        // it goes back to the previous mark. Example: a left edge at 10:47 local leaves 17
        // minutes, so the first mark is 10:30.
        long time = first - ((first + GUIDE_ZONE.getOffset(first)) % TIME_LABEL_SPACING);
        float baseline = mTimeBarHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // Marks continue up to the time at the right edge of the view.
        for (; time <= getTimeFrom(getWidth()); time += TIME_LABEL_SPACING) {
            int x = getXFrom(time);
            mPaint.setColor(Color.LTGRAY);
            // A thin tick, half a margin plus one pixel wide and three margins tall, at the bottom
            // of the bar.
            canvas.drawRect(x, mTimeBarHeight - mMargin * 3, x + mMargin / 2f + 1, mTimeBarHeight, mPaint);
            // The label sits just right of its tick, written in guide time as hours and minutes.
            canvas.drawText(new DateTime(time, GUIDE_ZONE).toString("HH:mm"), x + mMargin * 2, baseline, mTextPaint);
        }
        canvas.restore();
    }

    private void drawNowLine(Canvas canvas) {
        long now = getNowMillis();
        int x = getXFrom(now);
        // No clip is set here, so the line is drawn only when now falls inside the guide's span
        // and its x lies within the event area.
        if (now >= mTimeLowerBoundary && now <= mTimeUpperBoundary && x >= mChannelWidth && x <= getWidth()) {
            mPaint.setColor(mAccentColor);
            // The line runs the full height of the view, over the time bar and all rows.
            canvas.drawRect(x, 0, x + mMargin, getHeight(), mPaint);
        }
    }

    private void drawChannels(Canvas canvas) {
        mPaint.setColor(mEventColor);
        // Column background covers the whole height, including the corner above the channel rows.
        canvas.drawRect(0, 0, mChannelWidth, getHeight(), mPaint);

        canvas.save();
        // Rows scrolled upwards stay below the time bar.
        canvas.clipRect(0, mTimeBarHeight, mChannelWidth, getHeight());
        for (int channel = getFirstVisibleChannel(); channel <= getLastVisibleChannel(); channel++) {
            EPGChannel epgChannel = mEPGData.getChannel(channel);
            int top = getTopFrom(channel);
            // The logo or name cell is inset by two margins on every side of the row.
            mDrawRect.set(mMargin * 2, top + mMargin * 2, mChannelWidth - mMargin * 2, top + mRowHeight - mMargin * 2);

            Bitmap logo = getImage(epgChannel.getImageURL(), mRowHeight);
            if (logo != null) {
                // Fitted inside the cell, keeping the logo's proportions.
                float scale = Math.min((float) mDrawRect.width() / logo.getWidth(), (float) mDrawRect.height() / logo.getHeight());
                int width = Math.round(logo.getWidth() * scale);
                int height = Math.round(logo.getHeight() * scale);
                Rect logoRect = new Rect(mDrawRect.centerX() - width / 2, mDrawRect.centerY() - height / 2,
                        mDrawRect.centerX() + width / 2, mDrawRect.centerY() + height / 2);
                canvas.drawBitmap(logo, null, logoRect, null);
            } else if (epgChannel.getName() != null) {
                CharSequence name = TextUtils.ellipsize(epgChannel.getName(), mTextPaint, mDrawRect.width(), TextUtils.TruncateAt.END);
                float baseline = mDrawRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(name, 0, name.length(), mDrawRect.left, baseline, mTextPaint);
            }
        }
        canvas.restore();
    }

    /**
     * The image at url if already loaded; otherwise starts loading it (once) and redraws when it
     * arrives. Null url gives null.
     */
    private Bitmap getImage(final String url, int size) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = mImages.get(url);
        // The first call for a URL starts the load and returns null for this frame;
        // onResourceReady stores the bitmap and invalidates, so a later onDraw finds it in the
        // map.
        if (bitmap == null && !mImagesLoading.contains(url)) {
            mImagesLoading.add(url);
            // The target asks Glide for a bitmap of size by size pixels; the view keeps the bitmap
            // after Glide delivers it.
            RTVEAudioGlide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(size, size) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mImages.put(url, resource);
                    invalidate();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Once Glide clears a load its bitmap must no longer be drawn, so it is
                    // dropped from both maps and the next frame that needs it starts a new load.
                    mImages.remove(url);
                    mImagesLoading.remove(url);
                }
            });
        }
        return bitmap;
    }

    // Positions

    private int getXFrom(long time) {
        // Minutes since the grid's time 0, times the scale, shifted right past the channel column
        // and left by the scroll. Example: 45 minutes at 4 pixels a minute, a 200-pixel column and
        // a scroll of 100 give 180 + 200 - 100 = 280.
        return Math.round((time - mTimeLowerBoundary) / (float) MINUTE * mPixelsPerMinute) + mChannelWidth - mScrollX;
    }

    private long getTimeFrom(int x) {
        // Inverse of getXFrom; the cast truncates towards zero, so the result can fall a fraction
        // of a minute short.
        return mTimeLowerBoundary + (long) ((x - mChannelWidth + mScrollX) / mPixelsPerMinute * MINUTE);
    }

    private int getTopFrom(int channel) {
        // Rows are mRowHeight tall with a margin above each, starting below the time bar and moved
        // up by the vertical scroll.
        return mTimeBarHeight + channel * (mRowHeight + mMargin) + mMargin - mScrollY;
    }

    private int getChannelFrom(int y) {
        // Inverse of getTopFrom; a y in the gap above a row counts as that row. Positions over the
        // time bar or past the last row give -1.
        int channel = (y - mTimeBarHeight + mScrollY) / (mRowHeight + mMargin);
        return y >= mTimeBarHeight && channel < mEPGData.getChannelCount() ? channel : -1;
    }

    private int getFirstVisibleChannel() {
        // Rows wholly scrolled above the event area are skipped.
        return Math.max(0, mScrollY / (mRowHeight + mMargin));
    }

    private int getLastVisibleChannel() {
        // Capped to the last channel index; with no channels it is -1 and the drawing loops do not
        // run.
        int last = (mScrollY + getHeight() - mTimeBarHeight) / (mRowHeight + mMargin);
        return Math.min(mEPGData.getChannelCount() - 1, last);
    }

    private int getMaxScrollX() {
        // Full grid width in pixels; the maximum scroll is what does not fit in the event area,
        // and 0 when all of it fits.
        int gridWidth = Math.round((mTimeUpperBoundary - mTimeLowerBoundary) / (float) MINUTE * mPixelsPerMinute);
        return Math.max(0, gridWidth - (getWidth() - mChannelWidth));
    }

    private int getMaxScrollY() {
        int rows = mEPGData != null ? mEPGData.getChannelCount() : 0;
        // Height of all rows plus a final margin, less the visible height below the time bar.
        return Math.max(0, rows * (mRowHeight + mMargin) + mMargin - (getHeight() - mTimeBarHeight));
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(getMaxScrollX(), x));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(getMaxScrollY(), y));
    }

    private long getNowMillis() {
        // A given LocalDateTime is turned into an instant in the device's default time zone.
        return mNow != null ? mNow.toDateTime().getMillis() : System.currentTimeMillis();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    // Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are offered to the detector first; the default handling gets the event only if
        // the detector doesn't use it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // True while a fling or animated jump is running; the frame is re-posted until it ends,
        // and each position is clamped to the grid.
        if (mScroller.computeScrollOffset()) {
            mScrollX = clampX(mScroller.getCurrX());
            mScrollY = clampY(mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Any touch stops a fling; returning false when there is no data means the view does
            // not take the gesture.
            mScroller.forceFinished(true);
            return mEPGData != null && mEPGData.hasData();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the previous position minus the new one, so adding them
            // moves the grid with the finger.
            mScrollX = clampX(mScrollX + Math.round(distanceX));
            mScrollY = clampY(mScrollY + Math.round(distanceY));
            // Stops a scrolling parent from taking over the gesture once the grid is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the offsets grow as the finger moves the other way;
            // the fling is bounded to the grid.
            mScroller.fling(mScrollX, mScrollY, -Math.round(velocityX), -Math.round(velocityY), 0, getMaxScrollX(), 0, getMaxScrollY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // -1 means the tap was on the time bar or below the last row, and is ignored.
            int channel = getChannelFrom(Math.round(e.getY()));
            if (mClickListener == null || channel < 0) {
                return false;
            }
            int x = Math.round(e.getX());
            // A tap in the channel column reports the channel, whatever time it lines up with.
            if (x < mChannelWidth) {
                mClickListener.onChannelClicked(channel, mEPGData.getChannel(channel));
                return true;
            }
            long time = getTimeFrom(x);
            List<EPGEvent> events = mEPGData.getEvents(channel);
            for (int i = 0; i < events.size(); i++) {
                // Start is inclusive and end exclusive, so a tap exactly on a boundary goes to the
                // later event; i is the event's index in that channel's list.
                if (events.get(i).getStart() <= time && time < events.get(i).getEnd()) {
                    mClickListener.onEventClicked(channel, i, events.get(i));
                    return true;
                }
            }
            // A tap on a gap between events reports nothing.
            return false;
        }
    }
}
