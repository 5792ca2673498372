/*
 * Holds up to four image URLs in fixed fields and converts them to and from a list.
 */
package cn.renvalor.study.model.service.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ImagesModel {

    public String ImgUrl1;
    public String ImgUrl2;
    public String ImgUrl3;
    public String ImgUrl4;

    /**
     * Null or empty fields are skipped, so gaps collapse: (a, null, c, "") gives [a, c].
     */
    public List<String> getImages(){
        String[] ary = {ImgUrl1, ImgUrl2, ImgUrl3, ImgUrl4 };
        List<String> images = new ArrayList<>();
        for ( String url : ary ){
            if (!TextUtils.isEmpty(url)) {
                images.add(url);
            }
        }
        return images;
    }

    /**
     * Entries past the fourth are ignored. Fields with no matching entry keep their old values, so
     * a two-item list leaves ImgUrl3 and ImgUrl4 unchanged.
     */
    public void setImages(List<String> value){
        for ( int i = 0 ; i < value.size() ; i++ ){
            switch ( i ){
                case 0:
                    ImgUrl1 = value.get(i);
                    break;
                case 1:
                    ImgUrl2 = value.get(i);
                    break;
                case 2:
                    ImgUrl3 = value.get(i);
                    break;
                case 3:
                    ImgUrl4 = value.get(i);
                    break;
            }
        }
    }
}
