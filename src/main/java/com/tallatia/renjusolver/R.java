package com.tallatia.renjusolver;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int isTablet=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int black=0x7f020000;
        public static final int board=0x7f020001;
        public static final int board_repeat=0x7f020002;
        public static final int file=0x7f020003;
        public static final int folder=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int icons=0x7f020007;
        public static final int white=0x7f020008;
    }
    public static final class id {
        public static final int action_settings=0x7f09000d;
        public static final int fdButtonCancel=0x7f090008;
        public static final int fdButtonCreate=0x7f090009;
        public static final int fdButtonNew=0x7f090003;
        public static final int fdButtonSelect=0x7f090004;
        public static final int fdEditTextFile=0x7f090007;
        public static final int fdLinearLayoutCreate=0x7f090005;
        public static final int fdLinearLayoutList=0x7f090001;
        public static final int fdLinearLayoutSelect=0x7f090002;
        public static final int fdrowimage=0x7f09000b;
        public static final int fdrowtext=0x7f09000c;
        public static final int path=0x7f09000a;
        public static final int relativeLayout01=0x7f090000;
        public static final int textViewFilename=0x7f090006;
    }
    public static final class layout {
        public static final int file_dialog_main=0x7f030000;
        public static final int file_dialog_row=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int fileicon=0x7f060003;
        public static final int filename=0x7f060004;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
