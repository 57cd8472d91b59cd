/*
 * On a data change, realigns ViewFlow with its content: it takes the child at index b, stores in c
 * the first position in o whose item equals that child, then calls ViewFlow.access$600.
 */
package mobi.quadelia.widget;

import android.database.DataSetObserver;
import android.view.View;

final class ViewFlowDataObserver extends DataSetObserver {
    final ViewFlow flow;

    ViewFlowDataObserver(ViewFlow viewFlow) {
        this.flow = viewFlow;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        View childAt = this.flow.getChildAt(this.flow.b);
        // If there is no such child or no match, c keeps its value.
        if (childAt != null) {
            for (int i = 0; i < this.flow.o.getCount(); i++) {
                if (childAt.equals(this.flow.o.getItem(i))) {
                    this.flow.c = i;
                    break;
                }
            }
        }
        ViewFlow.access$600(this.flow);
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
    }
}
