package com.nhaarman.listviewanimations.slh;

public final class R {
    public static final class attr {
        public static final int hasStickyHeaders=0x7f03007b;

        public static final int isDrawingListUnderStickyHeader=0x7f030084;
    }
    public static final class styleable {


        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_cacheColorHint = 13;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_choiceMode = 16;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_clipToPadding = 8;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_divider = 14;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_dividerHeight = 15;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_listSelector = 9;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_overScrollMode = 18;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_padding = 1;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_paddingBottom = 5;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_paddingLeft = 2;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_paddingRight = 4;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_paddingTop = 3;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_scrollbarStyle = 0;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_scrollbars = 6;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_scrollingCache = 11;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_android_transcriptMode = 12;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_hasStickyHeaders = 21;

        /** <p>This symbol is the offset where the attribute resource has been placed.
      */
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;

        /** Attributes that can be used with a StickyListHeadersListView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_cacheColorHint android:cacheColorHint}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_choiceMode android:choiceMode}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_clipToPadding android:clipToPadding}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_divider android:divider}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_dividerHeight android:dividerHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_drawSelectorOnTop android:drawSelectorOnTop}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_fastScrollAlwaysVisible android:fastScrollAlwaysVisible}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_fastScrollEnabled android:fastScrollEnabled}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_listSelector android:listSelector}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_overScrollMode android:overScrollMode}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_padding android:padding}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_paddingBottom android:paddingBottom}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_paddingLeft android:paddingLeft}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_paddingRight android:paddingRight}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_paddingTop android:paddingTop}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_scrollbarStyle android:scrollbarStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_scrollbars android:scrollbars}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_scrollingCache android:scrollingCache}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_android_transcriptMode android:transcriptMode}</code></td><td>&nbsp;</td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_hasStickyHeaders com.nhaarman.listviewanimations.slh:hasStickyHeaders}</code></td><td></td></tr>
         * <tr><td><code>{@link #StickyListHeadersListView_isDrawingListUnderStickyHeader com.nhaarman.listviewanimations.slh:isDrawingListUnderStickyHeader}</code></td><td></td></tr>
         * </table>
         * @see #StickyListHeadersListView_android_cacheColorHint
         * @see #StickyListHeadersListView_android_choiceMode
         * @see #StickyListHeadersListView_android_clipToPadding
         * @see #StickyListHeadersListView_android_divider
         * @see #StickyListHeadersListView_android_dividerHeight
         * @see #StickyListHeadersListView_android_drawSelectorOnTop
         * @see #StickyListHeadersListView_android_fadingEdgeLength
         * @see #StickyListHeadersListView_android_fastScrollAlwaysVisible
         * @see #StickyListHeadersListView_android_fastScrollEnabled
         * @see #StickyListHeadersListView_android_listSelector
         * @see #StickyListHeadersListView_android_overScrollMode
         * @see #StickyListHeadersListView_android_padding
         * @see #StickyListHeadersListView_android_paddingBottom
         * @see #StickyListHeadersListView_android_paddingLeft
         * @see #StickyListHeadersListView_android_paddingRight
         * @see #StickyListHeadersListView_android_paddingTop
         * @see #StickyListHeadersListView_android_requiresFadingEdge
         * @see #StickyListHeadersListView_android_scrollbarStyle
         * @see #StickyListHeadersListView_android_scrollbars
         * @see #StickyListHeadersListView_android_scrollingCache
         * @see #StickyListHeadersListView_android_transcriptMode
         * @see #StickyListHeadersListView_hasStickyHeaders
         * @see #StickyListHeadersListView_isDrawingListUnderStickyHeader
         */
        public static final int[] StickyListHeadersListView = {
            0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8,
            0x010100d9, 0x010100de, 0x010100e0, 0x010100eb, 0x010100fb,
            0x010100fc, 0x010100fe, 0x01010100, 0x01010101, 0x01010129,
            0x0101012a, 0x0101012b, 0x01010226, 0x010102c1, 0x01010335,
            0x010103a5, 0x7f03007b, 0x7f030084
        };
    }
}
