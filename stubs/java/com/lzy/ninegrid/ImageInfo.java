// Stand-in for com.lzy.ninegrid.ImageInfo (NineGridView, not served): one image of a grid, with the
// on-screen bounds of its cell for the preview.
package com.lzy.ninegrid;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    public String bigImageUrl;
    public int imageViewHeight;
    public int imageViewWidth;
    public int imageViewX;
    public int imageViewY;
}
