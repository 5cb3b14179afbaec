package com.obvilor.lockpattern;

public final class R {
    public static final class attr {
        /**  自定义控件的属性：宽度与高度的相对比例值
             <p>Must be a floating point value, such as "<code>1.2</code>".
             <p>This may also be a reference to a resource (in the form
             "<code>@[package:]type:name</code>") or
             theme attribute (in the form
             "<code>?[package:][type:]name</code>")
             containing a value of this type.
        */
        public static final int aspect = 0x7f010008;
        /**  这是九宫格图片的属性
             <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          */
        public static final int line = 0x7f010009;
        /**  这是模式锁的属性
             <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         */
        public static final int btnNormal = 0x7f01000a;
        public static final int btnTouched = 0x7f01000b;
        public static final int circleNormal = 0x7f01000c;
        public static final int circleGreen = 0x7f01000d;
        public static final int circleRed = 0x7f01000e;
        public static final int arrowGreenUp = 0x7f01000f;
        public static final int arrowRedUp = 0x7f010010;
    }

    public static final class drawable {
        public static final int gesture_pattern_item_bg = 0x7f020073;
        public static final int gesture_pattern_selected = 0x7f020074;
        public static final int gesture_pattern_selected_wrong = 0x7f020075;
    }

    public static final class id {
        public static final int square = 0x7f080002;
        public static final int lockWidth = 0x7f080003;
        public static final int lockHeight = 0x7f080004;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int lockscreen_access_pattern_start = 0x7f060008;
        public static final int lockscreen_access_pattern_cleared = 0x7f060009;
        public static final int lockscreen_access_pattern_cell_added = 0x7f06000a;
        public static final int lockscreen_access_pattern_detected = 0x7f06000b;
    }

    public static final class style {
        /**  
            Base application theme for API 7+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml on API 7+ devices.
            API 7 theme.
        
            CUSTOMIZE THEME
            All customizations that are NOT specific to a particular API-level can go here.
         */
        public static final int AppBaseTheme = 0x7f070000;
        /**  
            Application theme.
            All customizations that are NOT specific to a particular API-level can go here.
        
            Base application theme for API 11+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml on API 11+ devices.
         */
        public static final int AppTheme = 0x7f070001;
    }

    public static final class styleable {
        /** 
            自定义控件的属性：九宫格
        
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td><code>{@link #LockPatternView_aspect com.obvilor.lockpattern:aspect}</code></td><td>这是表示宽度与高度的相对比例值 
                                    <p>Must be a float value, such as "<code>1.2</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_arrowGreenUp com.obvilor.lockpattern:arrowGreenUp}</code></td><td>这是箭头的绿色资源文件背景
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_arrowRedUp com.obvilor.lockpattern:arrowRedUp}</code></td><td>这是箭头的红色资源文件背景
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_btnNormal com.obvilor.lockpattern:btnNormal}</code></td><td>这是普通状态九宫球的图片，注意的是要背景透明png格式
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_btnTouched com.obvilor.lockpattern:btnTouched}</code></td><td>这是九宫球按下去之后的图片
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_circleGreen com.obvilor.lockpattern:circleGreen}</code></td><td>这个绿圈它的父容器是九宫球父容器
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_circleNormal com.obvilor.lockpattern:circleNormal}</code></td><td>这个是黄圈它的父容器是九宫球父容器
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            <tr><td><code>{@link #LockPatternView_circleRed com.obvilor.lockpattern:circleRed}</code></td><td>这个红圈它的父容器是九宫球父容器
                                    <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
                                    or to a theme attribute in the form "<code>?[package:][type:]name</code>".
                                    <p>This is a private symbol.
                                </td></tr>
            </table>
            @see #LockPatternView_aspect
            @see #LockPatternView_arrowGreenUp
            @see #LockPatternView_arrowRedUp
            @see #LockPatternView_btnNormal
            @see #LockPatternView_btnTouched
            @see #LockPatternView_circleGreen
            @see #LockPatternView_circleNormal
            @see #LockPatternView_circleRed
         */
        public static final int[] LockPatternView = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#aspect}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          <p>This may also be a reference to a resource (in the form
             "<code>@[package:]type:name</code>") or
             theme attribute (in the form
             "<code>?[package:][type:]name</code>")
             containing a value of this type.
          @attr name com.obvilor.lockpattern:aspect
        */
        public static final int LockPatternView_aspect = 0;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#arrowGreenUp}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:arrowGreenUp
        */
        public static final int LockPatternView_arrowGreenUp = 7;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#arrowRedUp}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:arrowRedUp
        */
        public static final int LockPatternView_arrowRedUp = 8;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#btnNormal}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:btnNormal
        */
        public static final int LockPatternView_btnNormal = 2;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#btnTouched}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:btnTouched
        */
        public static final int LockPatternView_btnTouched = 3;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#circleGreen}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:circleGreen
        */
        public static final int LockPatternView_circleGreen = 5;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#circleNormal}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:circleNormal
        */
        public static final int LockPatternView_circleNormal = 4;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#circleRed}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:circleRed
        */
        public static final int LockPatternView_circleRed = 6;
        /**
          <p>This symbol is the offset where the {@link com.obvilor.lockpattern.R.attr#line}
          attribute's value can be found in the {@link #LockPatternView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
             or to a theme attribute in the form "<code>?[package:][type:]name</code>".
          @attr name com.obvilor.lockpattern:line
        */
        public static final int LockPatternView_line = 1;
    };
}
