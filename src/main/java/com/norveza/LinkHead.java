/*
 * A floating tab head: it inflates one of three layouts by size, owns the tab's NorvezaView (given
 * the favicon and progress spinner from that layout) and a tab-count badge, and drives two Rebound
 * springs whose listeners carry out the movement and scaling. Callers set a start and a target
 * with place or animateIn, then the expand spring runs from 0 to 1 between them. shrink and grow
 * run the scale spring between 0.75 and 1. After release most members are null, so only
 * getNorvezaView, which then returns null, stays meaningful.
 */
package com.norveza;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class LinkHead extends FrameLayout {

    /**
     * These are static, so every head shares the same tension and friction values. The position
     * spring is slightly stiffer than the scale spring.
     */
    private static SpringConfig expandSpringConfig = new SpringConfig(375, 27);
    private static SpringConfig scaleSpringConfig = new SpringConfig(350, 25);
    /**
     * LinkHeadsView sets this to false for non-current heads when the bubble collapses, and back
     * to true when it lays heads out in a row.
     */
    boolean active = true;

    /**
     * place writes these start and target points for the expand spring. marginLeft and marginTop
     * are what applyMargins copies into the layout params.
     */
    float startX;
    float startY;
    float targetX;
    float targetY;
    int marginLeft;
    int marginTop;

    private TextView numTabsText;
    private NorvezaView norvezaView;
    private String userAgent = "mobile";

    private Spring expandSpring;
    private Spring scaleSpring;

    private final Context context;
    private final ViewController norvezaHandler;

    public LinkHead(Context context, int size, ViewController norvezaHandler) {
        super(context);
        this.context = context;


        this.norvezaHandler = norvezaHandler;
        // Any size other than 0 or 1, negative values included, picks the large layout.
        if (size == 0) {
            inflate(this.context, R.layout.link_head_small, this);
        } else if (size == 1) {
            inflate(this.context, R.layout.link_head, this);
        } else {
            inflate(this.context, R.layout.link_head_large, this);
        }
        this.numTabsText = (TextView) this.findViewById(R.id.num_tabs);
        this.norvezaView = new NorvezaView(this.context, this.norvezaHandler);
        this.norvezaView.setFaviconView((ImageView) this.findViewById(R.id.favicon));
        this.norvezaView.setProgressBar((ProgressWheel) this.findViewById(R.id.pw_spinner));

        SpringSystem springSystem = SpringSystem.create();
        this.expandSpring = springSystem.createSpring();
        this.scaleSpring = springSystem.createSpring();
        this.expandSpring.setSpringConfig(expandSpringConfig);
        this.expandSpring.addListener(new LinkHeadPositionSpringListener(this));
        this.scaleSpring.setSpringConfig(scaleSpringConfig);
        this.scaleSpring.addListener(new LinkHeadScaleSpringListener(this));
    }

    public final void animateIn(int x, int y) {
        this.place(x, y, 0);
    }

    /**
     * Start and target are stored before the expand spring restarts from 0 toward 1. scrollOffset is
     * subtracted from the current left margin, so the move begins scrollOffset px left of where the head
     * sits.
     */
    public final void place(int x, int y, int scrollOffset) {
        // getLayoutParams is null until the head is added to a parent, and expandSpring is null
        // after release. Either case throws here, and the catch makes the call do nothing visible.
        try {
            LayoutParams params = ((LayoutParams) this.getLayoutParams());
            this.startX = params.leftMargin - scrollOffset;
            this.startY = params.topMargin;
            this.targetX = x;
            this.targetY = y;
            // Run the expand spring from start (0) to target (1)
            this.expandSpring.setCurrentValue(0.0D);
            this.expandSpring.setEndValue(1.0D);
        } catch (NullPointerException ignored) {
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Runs the scale spring up from 0.75 to 1.0. grow below runs it the other way, down from 1.0
     * to 0.75.
     */
    public final void shrink() {
        this.scaleSpring.setCurrentValue(0.75D);
        this.scaleSpring.setEndValue(1.0D);
    }

    public final void grow() {
        this.scaleSpring.setCurrentValue(1.0D);
        this.scaleSpring.setEndValue(0.75D);
    }

    public final void setNumTabsVisible(boolean visible) {
        if (visible) {
            this.numTabsText.setVisibility(View.VISIBLE);
        } else {
            this.numTabsText.setVisibility(View.GONE);
        }
    }

    public void setNumTabs(int numTabs) {
        this.numTabsText.setText((String.valueOf(numTabs)));
    }

    public void setNumTabsGravity(boolean isLeft) {
        LayoutParams layoutParams = (LayoutParams) this.numTabsText.getLayoutParams();
        // The badge goes on the side opposite the screen edge, so a head on the left gets its
        // count at the right.
        if (isLeft) {
            layoutParams.gravity = Gravity.RIGHT;
        } else {
            layoutParams.gravity = Gravity.LEFT;
        }
        this.numTabsText.setLayoutParams(layoutParams);
    }

    public final NorvezaView getNorvezaView() {
        return this.norvezaView;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The head must not be used after this. getNorvezaView then returns null, and LinkHeadsView
     * checks for that to avoid releasing twice.
     */
    public final void release() {
        this.setOnTouchListener(null);
        this.norvezaView.releaseResources();
        this.norvezaView = null;

        this.expandSpring = null;
        this.scaleSpring = null;
        this.numTabsText = null;
    }

    /**
     * Right and bottom margins are reset to 0. Calling setLayoutParams requests a new layout so
     * the margin change shows.
     */
    public final void applyMargins() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.setMargins(this.marginLeft, this.marginTop, 0, 0);
        setLayoutParams(layoutParams);
    }
}
