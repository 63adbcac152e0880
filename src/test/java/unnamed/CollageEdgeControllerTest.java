/*
 * Drags the shared edge of the first two-photo template through CollageEdgeController in a 1000 by
 * 1000 view. It checks that the edge moves in both cells of the copy while the list's template
 * keeps its value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.almevio.module.collage.bean.CollageChangePoint;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollagePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageEdgeControllerTest {

    @Test
    public void draggingTheSharedEdgeOfTwoColumnsMovesItInBothCells() {
        // The first two-photo template: two columns.
        CollageTemplate layout = new CollageTemplate(CollageTemplates.templatesByCount.get(2).get(0));
        // The controller edits layout, the copy made by the constructor above, not the template in
        // the list.
        CollageEdgeController controller = new CollageEdgeController(layout);

        // For cell 0 in a 1000 px square there is one handle, at x 500, half the width, where the
        // columns meet.
        List<CollageChangePoint> handles = controller.computeChangePoints(layout.getArea(0), 1000, 1000, 0);
        assertEquals(1, handles.size());
        CollageChangePoint handle = handles.get(0);
        assertEquals(500f, handle.x, 0.01f);
        assertEquals(CollageChangePoint.Orientation.horizontal, handle.orientation);

        controller.dragHandlers(new Point(500, 500), new CollagePoint(0, 0), handle.orientation, 1000, 1000);
        // A 100 px move in 1000 px is 0.1 of the width, so the edge goes from 0.5 to 0.6.
        controller.moveHandlers(new Point(600, 500), 1000, 1000);
        // reset ends the drag after the move has been applied.
        controller.reset();

        assertEquals(0.6f, layout.getArea(0).getRect().right, 0.001f);
        assertEquals(0.6f, layout.getArea(1).getRect().left, 0.001f);
        // The template list itself is left as it is.
        assertEquals(0.5f, CollageTemplates.templatesByCount.get(2).get(0).getArea(0).getRect().right, 0f);
    }
}
