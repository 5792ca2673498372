/*
 * Loads a three-level region tree from the regions.txt asset and parses it with Gson. It then
 * flattens the tree into one list in pre-order, linking each child to its parent. Cities and areas
 * get Parent and ParentCode set whether or not they are added to the list.
 */
package cn.renvalor.study.util;

import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.renvalor.study.model.database.Region;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegionUtil {

    /**
     * @param rootOnly 为 true 时只返回顶级区域（下级区域仍会关联父级）
     */
    public static List<Region> allRegion(Resources resources, boolean rootOnly) throws IOException {
        AssetManager assetManager = resources.getAssets();
        InputStream inputStream = assetManager.open("regions.txt");
        // The asset is decoded as GBK, so the file's bytes must be in that encoding for names to
        // read correctly.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
        StringBuilder json = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            json.append(line);
        }

        Type type = new TypeToken<List<Region>>(){}.getType();
        List<Region> roots = new Gson().fromJson(json.toString(), type);

        List<Region> list = new ArrayList<>();
        // Entries are added as root, then each city followed by its areas; with rootOnly, only
        // roots are added. For example, root A with city B holding area C gives [A, B, C], or just
        // [A].
        for (Region root : roots) {
            list.add(root);
            if (root.Next != null && root.Next.size() > 0) {
                for (Region city : root.Next) {
                    if (!rootOnly) {
                        list.add(city);
                    }
                    city.Parent = root;
                    city.ParentCode = root.Code;
                    if (city.Next != null && city.Next.size() > 0) {
                        // Regions below the area level are neither listed nor linked to a parent.
                        for (Region area : city.Next) {
                            if (!rootOnly) {
                                list.add(area);
                            }
                            area.Parent = city;
                            area.ParentCode = city.Code;
                        }
                    }
                }
            }
        }
        reader.close();
        inputStream.close();

        return list;
    }
}
