package lib.kingja.switchbutton;

public final class R {
    private R() {}
    
    public static final class attr {
        private attr() {} 

        public static final int disableColor = 0x7f04015c;
        public static final int selectedColor = 0x7f0403a3;
        public static final int selectedTab = 0x7f0403a4;
        public static final int strokeRadius = 0x7f0403f0;
        public static final int strokeWidth = 0x7f0403f1;
        public static final int switchTabs = 0x7f040417;
        public static final int textSize = 0x7f040475;
        public static final int typeface = 0x7f0404c7;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f110027;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SwitchMultiButton = { 0x7f04015c, 0x7f0403a3, 0x7f0403a4, 0x7f0403f0, 0x7f0403f1, 0x7f040417, 0x7f040475, 0x7f0404c7 };
        public static final int SwitchMultiButton_disableColor = 0;
        public static final int SwitchMultiButton_selectedColor = 1;
        public static final int SwitchMultiButton_selectedTab = 2;
        public static final int SwitchMultiButton_strokeRadius = 3;
        public static final int SwitchMultiButton_strokeWidth = 4;
        public static final int SwitchMultiButton_switchTabs = 5;
        public static final int SwitchMultiButton_textSize = 6;
        public static final int SwitchMultiButton_typeface = 7;
    }
}
