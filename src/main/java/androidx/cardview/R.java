package androidx.cardview;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static final int cardBackgroundColor = 2130968646;
        public static final int cardCornerRadius = 2130968647;
        public static final int cardElevation = 2130968648;
        public static final int cardMaxElevation = 2130968649;
        public static final int cardPreventCornerOverlap = 2130968650;
        public static final int cardUseCompatPadding = 2130968651;
        public static final int cardViewStyle = 2130968652;
        public static final int contentPadding = 2130968694;
        public static final int contentPaddingBottom = 2130968695;
        public static final int contentPaddingLeft = 2130968696;
        public static final int contentPaddingRight = 2130968697;
        public static final int contentPaddingTop = 2130968698;

        private attr()
        {
        }

    }

    public static final class color
    {
        public static final int cardview_dark_background = 2131099692;
        public static final int cardview_light_background = 2131099693;
        public static final int cardview_shadow_end_color = 2131099694;
        public static final int cardview_shadow_start_color = 2131099695;

        private color()
        {
        }

    }

    public static final class dimen
    {
        public static final int cardview_compat_inset_shadow = 2131165264;
        public static final int cardview_default_elevation = 2131165265;
        public static final int cardview_default_radius = 2131165266;

        private dimen()
        {
        }

    }

    public static final class style
    {
        public static final int Base_CardView = 2131623946;
        public static final int CardView = 2131624098;
        public static final int CardView_Dark = 2131624099;
        public static final int CardView_Light = 2131624100;

        private style()
        {
        }

    }

    public static final class styleable
    {
        public static final int CardView[];
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static 
        {
            CardView = (new int[] {
                0x101013f, 0x1010140, 0x7f040046, 0x7f040047, 0x7f040048, 0x7f040049, 0x7f04004a, 0x7f04004b, 0x7f040076, 0x7f040077, 
                0x7f040078, 0x7f040079, 0x7f04007a
            });
        }

        private styleable()
        {
        }

    }

}
