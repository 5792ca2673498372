/*
 * Reads the region asset with RegionUtil.allRegion under a plain Application. The flat list
 * (false) must come depth first, with each child linked to its parent by reference and code. The
 * tree form (true) must hold only grade-1 roots whose Next children point back at them.
 */
package cn.renvalor.study.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.renvalor.study.model.database.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionUtilTest {

    @Test
    public void readsTheRegionsAssetDepthFirstWithParentLinks() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        List<Region> all = RegionUtil.allRegion(res, false);
        // Depth first means entry 0 is the first province, entry 1 its first city and entry 2 that
        // city's first area.
        Region province = all.get(0), city = all.get(1), area = all.get(2);
        assertEquals("北京市", province.Name);
        assertEquals(1, province.Grade);
        assertEquals(2, city.Grade);
        assertEquals("东城区", area.Name);
        assertSame(city, area.Parent);
        assertEquals(city.Code, area.ParentCode);
        assertSame(province, city.Parent);

        List<Region> roots = RegionUtil.allRegion(res, true);
        assertTrue(roots.size() < all.size());
        for (Region root : roots) {
            assertEquals(1, root.Grade);
            for (Region c : root.Next) assertSame(root, c.Parent);
        }
    }
}
