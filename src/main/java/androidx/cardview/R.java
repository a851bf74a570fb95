package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public final static int cardBackgroundColor = 0x7f040081;
        public final static int cardCornerRadius = 0x7f040082;
        public final static int cardElevation = 0x7f040083;
        public final static int cardMaxElevation = 0x7f040085;
        public final static int cardPreventCornerOverlap = 0x7f040086;
        public final static int cardUseCompatPadding = 0x7f040087;
        public final static int cardViewStyle = 0x7f040088;
        public final static int contentPadding = 0x7f0400de;
        public final static int contentPaddingBottom = 0x7f0400df;
        public final static int contentPaddingLeft = 0x7f0400e0;
        public final static int contentPaddingRight = 0x7f0400e1;
        public final static int contentPaddingTop = 0x7f0400e2;

        private attr() {
        }
    }

    public static final class color {
        public final static int cardview_dark_background = 0x7f06003a;
        public final static int cardview_light_background = 0x7f06003b;
        public final static int cardview_shadow_end_color = 0x7f06003c;
        public final static int cardview_shadow_start_color = 0x7f06003d;

        private color() {
        }
    }

    public static final class dimen {
        public final static int cardview_compat_inset_shadow = 0x7f070059;
        public final static int cardview_default_elevation = 0x7f07005a;
        public final static int cardview_default_radius = 0x7f07005b;

        private dimen() {
        }
    }

    public static final class style {
        public final static int Base_CardView = 0x7f120013;
        public final static int CardView = 0x7f1200e9;
        public final static int CardView_Dark = 0x7f1200ea;
        public final static int CardView_Light = 0x7f1200eb;

        private style() {
        }
    }

    public static final class styleable {
        public final static int[] CardView = {
                0x0101013f, 0x01010140, 0x7f040081,
                0x7f040082, 0x7f040083, 0x7f040085,
                0x7f040086, 0x7f040087, 0x7f0400de,
                0x7f0400df, 0x7f0400e0, 0x7f0400e1,
                0x7f0400e2
        };
        public final static int CardView_android_minHeight = 1;
        public final static int CardView_android_minWidth = 0;
        public final static int CardView_cardBackgroundColor = 2;
        public final static int CardView_cardCornerRadius = 3;
        public final static int CardView_cardElevation = 4;
        public final static int CardView_cardMaxElevation = 5;
        public final static int CardView_cardPreventCornerOverlap = 6;
        public final static int CardView_cardUseCompatPadding = 7;
        public final static int CardView_contentPadding = 8;
        public final static int CardView_contentPaddingBottom = 9;
        public final static int CardView_contentPaddingLeft = 10;
        public final static int CardView_contentPaddingRight = 11;
        public final static int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
