package com.dalsaria.gonzalez;

/**
 * A view whose size is given in design pixels (see {@link GonScreenAdapter}).
 * <p>
 * Width and height setters take design px and scale them; MATCH_PARENT and WRAP_CONTENT pass
 * unchanged. Margin and padding setters take screen px (callers scale them with
 * GonScreenAdapter). The getters return screen px.
 */
public interface IGonView {

    void setGonWidth(int width);

    void setGonHeight(int height);

    void setGonSize(int width, int height);

    int getGonWidth();

    int getGonHeight();

    void setGonMarginLeft(int left);

    void setGonMarginTop(int top);

    void setGonMarginRight(int right);

    void setGonMarginBottom(int bottom);

    void setGonPaddingLeft(int left);

    void setGonPaddingTop(int top);

    void setGonPaddingRight(int right);

    void setGonPaddingBottom(int bottom);
}
