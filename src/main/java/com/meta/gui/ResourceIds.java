/*
 * Collects the integer resource identifiers that the GUI library's code refers to, grouped into
 * four nested holder classes by resource kind: styleable attribute tables, styles, layouts and
 * view ids. The classes hold only static final fields and no methods, so nothing has to be set up
 * or called in any order, and callers just read the fields. Every scalar field is a compile-time
 * int constant. Java copies such constants into each class that reads them, so a value changed
 * here reaches callers only after they are recompiled too.
 */
package com.meta.gui;

/**
 * Resource id constants of the GUI library.
 */
public final class ResourceIds {

    /**
     * Pairs each attribute table with its index constants. An int[] field lists attribute ids, and
     * every int field whose name is that array's name plus an underscore gives a zero-based
     * position in it. For example CircularSeekBar_max is 8, so CircularSeekBar[8] is 0x7f0300ee,
     * the ninth entry.
     */
    public static final class StyleableIds {
        /**
         * Twenty ascending entries, indexed 0 through 19 by the CircularSeekBar_ constants below.
         * Inserting or removing an id shifts every later position, so each index after the change
         * must be renumbered together with the array.
         */
        public static final int[] CircularSeekBar = {
                0x7f030060, 0x7f030061, 0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065, 0x7f0300b4, 0x7f0300ed, 0x7f0300ee, 0x7f0300f4, 0x7f030105, 0x7f030106, 0x7f030107, 0x7f030108, 0x7f030109, 0x7f03010a, 0x7f03010b, 0x7f030119, 0x7f030142, 0x7f03017e
        };
        /**
         * Index constants are positions into the array above, not resource ids themselves.
         * circle_color at 0 selects its first entry, 0x7f030060, and use_custom_radii at 19
         * selects its last, 0x7f03017e.
         */
        public static final int CircularSeekBar_circle_color = 0;
        public static final int CircularSeekBar_circle_fill = 1;
        public static final int CircularSeekBar_circle_progress_color = 2;
        public static final int CircularSeekBar_circle_stroke_width = 3;
        public static final int CircularSeekBar_circle_x_radius = 4;
        public static final int CircularSeekBar_circle_y_radius = 5;
        public static final int CircularSeekBar_end_angle = 6;
        public static final int CircularSeekBar_maintain_equal_circle = 7;
        public static final int CircularSeekBar_max = 8;
        public static final int CircularSeekBar_move_outside_circle = 9;
        public static final int CircularSeekBar_pointer_alpha_ontouch = 10;
        public static final int CircularSeekBar_pointer_color = 11;
        public static final int CircularSeekBar_pointer_halo_border_width = 12;
        public static final int CircularSeekBar_pointer_halo_color = 13;
        public static final int CircularSeekBar_pointer_halo_color_ontouch = 14;
        public static final int CircularSeekBar_pointer_halo_width = 15;
        public static final int CircularSeekBar_pointer_radius = 16;
        public static final int CircularSeekBar_progress = 17;
        public static final int CircularSeekBar_start_angle = 18;
        public static final int CircularSeekBar_use_custom_radii = 19;
        /**
         * Two-entry table read through CoordinatorLayout_keylines and
         * CoordinatorLayout_statusBarBackground further down. Those two are declared after the
         * CoordinatorLayout_Layout constants but index this array.
         */
        public static final int[] CoordinatorLayout = {
                0x7f0300d3, 0x7f030144
        };
        /**
         * Separate seven-entry table for layout parameters. Its first entry is the only one
         * outside the 0x7f0300 range, and the array stays ascending because that entry is also the
         * smallest.
         */
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0300d5, 0x7f0300d6, 0x7f0300d7, 0x7f0300d8, 0x7f0300d9, 0x7f0300da
        };
        /**
         * Constants with the longer CoordinatorLayout_Layout_ prefix index
         * CoordinatorLayout_Layout, not CoordinatorLayout. So
         * CoordinatorLayout_Layout_layout_anchor and CoordinatorLayout_statusBarBackground are
         * both 1 yet reach different ids, 0x7f0300d5 and 0x7f030144 respectively.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * These two index the two-entry CoordinatorLayout array; applied to
         * CoordinatorLayout_Layout they would land on its layout_gravity and layout_anchor entries
         * instead.
         */
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Six font-provider attribute ids, indexed by the FontFamily_ constants placed after the
         * FontFamilyFont group.
         */
        public static final int[] FontFamily = {
                0x7f0300ba, 0x7f0300bb, 0x7f0300bc, 0x7f0300bd, 0x7f0300be, 0x7f0300bf
        };
        /**
         * Six ascending entries whose first three fall in a different numeric range from the last
         * three. That order fixes android_fontWeight at 1 and android_fontStyle at 2.
         */
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0300b8, 0x7f0300c0, 0x7f0300c1
        };
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Declared before android_fontWeight but holds the larger index, because 0x0101053f sits
         * third in the array, after 0x01010533. Field order here does not follow array order; only
         * the numeric value counts.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * FontFamily_ fields index the FontFamily array, not FontFamilyFont; fontProviderQuery at
         * 5 reaches 0x7f0300bf, that array's last entry.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Sixteen ascending ids for ProgressWheel, so any valid ProgressWheel_ index lies between
         * 0 and 15.
         */
        public static final int[] ProgressWheel = {
                0x7f03003d, 0x7f03003e, 0x7f030043, 0x7f03005e, 0x7f03009d, 0x7f03009e, 0x7f0300a3, 0x7f03011f, 0x7f030123, 0x7f030124, 0x7f030131, 0x7f03013d, 0x7f030151, 0x7f03015b, 0x7f03015e, 0x7f03015f
        };
        /**
         * barColor at 0 selects 0x7f03003d, and textStyle at 15 selects the last entry,
         * 0x7f03015f.
         */
        public static final int ProgressWheel_barColor = 0;
        public static final int ProgressWheel_barLength = 1;
        public static final int ProgressWheel_barWidth = 2;
        public static final int ProgressWheel_circleColor = 3;
        public static final int ProgressWheel_contourColor = 4;
        public static final int ProgressWheel_contourSize = 5;
        public static final int ProgressWheel_delayMillis = 6;
        public static final int ProgressWheel_radius = 7;
        public static final int ProgressWheel_rimColor = 8;
        public static final int ProgressWheel_rimWidth = 9;
        public static final int ProgressWheel_showBorder = 10;
        public static final int ProgressWheel_spinSpeed = 11;
        public static final int ProgressWheel_text = 12;
        public static final int ProgressWheel_textColor = 13;
        public static final int ProgressWheel_textSize = 14;
        public static final int ProgressWheel_textStyle = 15;
        /**
         * Fourteen SlidingMenu ids at positions 0 to 13, given by the SlidingMenu_ constants; mode
         * at 5 reaches 0x7f0300f3, the sixth entry.
         */
        public static final int[] SlidingMenu = {
                0x7f030044, 0x7f030045, 0x7f030046, 0x7f0300b6, 0x7f0300b7, 0x7f0300f3, 0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f03012f, 0x7f030179, 0x7f03017a, 0x7f03017f, 0x7f030180
        };
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        /**
         * viewBehind closes the group at 13, the array's last position, holding 0x7f030180. An
         * added attribute goes at the end with index 14 only if its id sorts after that one;
         * otherwise the indices from its slot onward all move.
         */
        public static final int SlidingMenu_viewBehind = 13;
        /**
         * One-entry table, so Theme_circularProgressBarStyle, at 0, is its only valid index.
         */
        public static final int[] Theme = {
                0x7f030067
        };
        public static final int Theme_circularProgressBarStyle = 0;
    }

    /**
     * Style ids are used directly as values, unlike the index constants above, and are not
     * positions in any array. The Animations variants take consecutive values from 0x7f0e0006 to
     * 0x7f0e0010, but nothing here depends on that spacing, so refer to them by name rather than
     * by arithmetic on the values.
     */
    public static final class StyleIds {
        public static final int Animations = 0x7f0e0006;
        public static final int Animations_PopDownMenu = 0x7f0e0007;
        public static final int Animations_PopDownMenu_Center = 0x7f0e0008;
        public static final int Animations_PopDownMenu_Left = 0x7f0e0009;
        public static final int Animations_PopDownMenu_Reflect = 0x7f0e000a;
        public static final int Animations_PopDownMenu_Right = 0x7f0e000b;
        public static final int Animations_PopUpMenu = 0x7f0e000c;
        public static final int Animations_PopUpMenu_Center = 0x7f0e000d;
        public static final int Animations_PopUpMenu_Left = 0x7f0e000e;
        public static final int Animations_PopUpMenu_Reflect = 0x7f0e000f;
        public static final int Animations_PopUpMenu_Right = 0x7f0e0010;
        public static final int Meta_Theme_NoTitleBar = 0x7f0e00af;
        public static final int TextAppearance_Compat_Notification = 0x7f0e00f8;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e00f9;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e00fa;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e00fb;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e00fc;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e00fd;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e00fe;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e00ff;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0100;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0101;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e016a;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e016b;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0e016c;
        /**
         * The three lowercase-named _meta fields are style ids like the rest of this class, with
         * consecutive values following Widget_Support_CoordinatorLayout.
         */
        public static final int activityTitleBackground_meta = 0x7f0e016d;
        public static final int activityTitleColor_meta = 0x7f0e016e;
        public static final int activityTitleEnable_meta = 0x7f0e016f;
    }

    /**
     * Layout ids. meta__activity_base_content here has a different value from the field of the
     * same name in ViewIds, so keep the enclosing class name when referring to either.
     */
    public static final class LayoutIds {
        public static final int meta__action_item_split = 0x7f0a0065;
        public static final int meta__action_item_vertical = 0x7f0a0066;

        /**
         * activity Base Layout (Header)
         */
        public static final int meta__activity_base_content = 0x7f0a0067;
        public static final int meta__activity_base_header = 0x7f0a0068;
        public static final int meta__dialog_base_content = 0x7f0a0069;
        public static final int meta__dialog_base_footer = 0x7f0a006a;
        public static final int meta__dialog_base_header = 0x7f0a006b;
        public static final int meta__popup_menu_vertical = 0x7f0a006c;
        public static final int meta__progress_dialog_base_content = 0x7f0a006d;
        public static final int meta__sliding_menu = 0x7f0a006e;
        public static final int notification_action = 0x7f0a006f;
        public static final int notification_action_tombstone = 0x7f0a0070;
        public static final int notification_media_action = 0x7f0a0071;
        public static final int notification_media_cancel_action = 0x7f0a0072;
        public static final int notification_template_big_media = 0x7f0a0073;
        public static final int notification_template_big_media_custom = 0x7f0a0074;
        public static final int notification_template_big_media_narrow = 0x7f0a0075;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a0076;
        public static final int notification_template_custom_big = 0x7f0a0077;
        public static final int notification_template_icon_group = 0x7f0a0078;
        public static final int notification_template_lines_media = 0x7f0a0079;
        public static final int notification_template_media = 0x7f0a007a;
        public static final int notification_template_media_custom = 0x7f0a007b;
        public static final int notification_template_part_chronometer = 0x7f0a007c;
        public static final int notification_template_part_time = 0x7f0a007d;
    }

    /**
     * View ids, separate from the index constants in StyleableIds even where names overlap.
     * ViewIds.text is 0x7f080220, while ProgressWheel_text is the array position 12; mixing them
     * up compiles but reads the wrong thing.
     */
    public static final class ViewIds {
        public static final int action0 = 0x7f080006;
        public static final int action_container = 0x7f08000e;
        public static final int action_divider = 0x7f080010;
        public static final int action_image = 0x7f080011;
        public static final int action_text = 0x7f080017;
        public static final int actions = 0x7f080018;
        public static final int async = 0x7f08010b;
        public static final int blocking = 0x7f080189;
        public static final int bottom = 0x7f08018a;
        public static final int cancel_action = 0x7f080193;
        public static final int chronometer = 0x7f080199;
        public static final int end = 0x7f0801b1;
        public static final int end_padder = 0x7f0801b2;
        public static final int forever = 0x7f0801b8;
        public static final int fullscreen = 0x7f0801b9;
        public static final int icon = 0x7f0801bd;
        public static final int icon_group = 0x7f0801be;
        public static final int info = 0x7f0801c2;
        public static final int italic = 0x7f0801c4;
        public static final int iv_icon = 0x7f0801c6;
        public static final int left = 0x7f0801c8;
        public static final int line1 = 0x7f0801cb;
        public static final int line3 = 0x7f0801cc;
        public static final int margin = 0x7f0801d4;
        public static final int media_actions = 0x7f0801d5;
        /**
         * Same name as a LayoutIds field but value 0x7f0801d7 rather than 0x7f0a0067. Static
         * imports of both members would make the bare name ambiguous and fail to compile.
         */
        public static final int meta__activity_base_content = 0x7f0801d7;
        /**
         * Declared before quick_action_icon although its value is one higher. The same swap occurs
         * for the second_action pair below; field order has no effect on any value.
         */
        public static final int meta__activity_base_quick_action_notify = 0x7f0801d9;
        public static final int meta__activity_base_quick_action_icon = 0x7f0801d8;
        public static final int meta__activity_base_third_action_icon = 0x7f0801dc;
        public static final int meta__activity_base_second_action_life = 0x7f0801db;
        public static final int meta__activity_base_second_action_icon = 0x7f0801da;
        public static final int meta__progress_dialog_description = 0x7f0801dd;
        public static final int meta_activity_base_home = 0x7f0801de;
        public static final int meta_activity_base_home_back = 0x7f0801df;
        public static final int meta_activity_base_home_drawer = 0x7f0801e0;
        public static final int meta_activity_base_home_drawer_imageview_red_dot = 0x7f0801e1;
        public static final int meta_activity_base_home_icon = 0x7f0801e2;
        public static final int meta_activity_base_layout_action = 0x7f0801e3;
        public static final int meta_activity_base_quick_action = 0x7f0801e4;
        public static final int meta_activity_base_second_action = 0x7f0801e5;
        public static final int meta_activity_base_third_action = 0x7f0801e6;
        public static final int meta_activity_base_title = 0x7f0801e7;
        public static final int none = 0x7f0801ec;
        public static final int normal = 0x7f0801ed;
        public static final int notification_background = 0x7f0801ee;
        public static final int notification_main_column = 0x7f0801ef;
        public static final int notification_main_column_container = 0x7f0801f0;
        public static final int right = 0x7f0801fa;
        public static final int right_icon = 0x7f0801fb;
        public static final int right_side = 0x7f0801fc;
        public static final int scroller = 0x7f080201;
        public static final int selected_view = 0x7f08020d;
        public static final int start = 0x7f080219;
        public static final int status_bar_latest_event_content = 0x7f08021a;
        public static final int tag_transition_group = 0x7f08021f;
        public static final int text = 0x7f080220;
        public static final int text2 = 0x7f080221;
        public static final int time = 0x7f080224;
        public static final int title = 0x7f080225;
        public static final int top = 0x7f080228;
        public static final int tracks = 0x7f08022a;
        public static final int tv_title = 0x7f08022b;
        /**
         * The up_dialog_base_ view ids belong with the meta__dialog_base_ layouts in LayoutIds by
         * role but use a different prefix, so a search by one prefix will not find the other.
         */
        public static final int up_dialog_base_1_button = 0x7f08022f;
        public static final int up_dialog_base_2_buttons = 0x7f080230;
        public static final int up_dialog_base_body = 0x7f080231;
        public static final int up_dialog_base_default = 0x7f080232;
        public static final int up_dialog_base_negative = 0x7f080233;
        public static final int up_dialog_base_positive = 0x7f080234;
        public static final int up_dialog_base_title = 0x7f080235;
    }
}
