package androidx.cardview;

public final class R {

    private R() {
        // no instance
    }

    public static final class attr {

        private attr() {
            // no instance
        }
        public static final int cardCornerRadius = 2130968709;
        public static final int cardMaxElevation = 2130968712;
        public static final int cardElevation = 2130968710;
        public static final int cardViewStyle = 2130968715;

        public static final int contentPaddingRight = 2130968856;
        public static final int contentPaddingTop = 2130968858;
        public static final int contentPadding = 2130968852;
        public static final int cardUseCompatPadding = 2130968714;
        public static final int contentPaddingBottom = 2130968853;
        public static final int cardBackgroundColor = 2130968708;

        public static final int cardPreventCornerOverlap = 2130968713;
        public static final int contentPaddingLeft = 2130968855;
    }

    public static final class color {
        private color() {
            // no instance
        }

        public static final int cardview_light_background = 2131099700;
        public static final int cardview_dark_background = 2131099699;
        public static final int cardview_shadow_start_color = 2131099702;
        public static final int cardview_shadow_end_color = 2131099701;
    }

    public static final class dimen {
        private dimen() {
            // no instance
        }

        public static final int cardview_compat_inset_shadow = 2131165271;
        public static final int cardview_default_radius = 2131165273;
        public static final int cardview_default_elevation = 2131165272;
    }

    public static final class style {
        private style() {
            // no instance
        }

        public static final int Base_CardView = 2131951629;
        public static final int CardView_Light = 2131951892;
        public static final int CardView_Dark = 2131951891;
        public static final int CardView = 2131951890;
    }

    public static final class styleable {

        private styleable() {
            // no instance
        }

        /**
         * Attributes that can be used with a CardView.
         *
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingTop
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         */
        public static final int[] CardView = {
                16843071, 16843072, 2130968708, 2130968709,
                2130968710, 2130968712, 2130968713, 2130968714,
                2130968852, 2130968853, 2130968855, 2130968856, 2130968858
        };

        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_contentPadding = 8;

        public static final int CardView_cardElevation = 4;
        public static final int CardView_contentPaddingTop = 0xC;
        public static final int CardView_contentPaddingLeft = 0xA;
        public static final int CardView_contentPaddingRight = 0xB;

        public static final int CardView_android_minWidth = 0;
        public static final int CardView_android_minHeight = 1;
    }
}
