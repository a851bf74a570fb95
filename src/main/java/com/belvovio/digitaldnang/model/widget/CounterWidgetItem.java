/*
 * Counter widget tile whose action and title both come from a counter type and an index within
 * that type's group.
 */
package com.belvovio.digitaldnang.model.widget;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.util.Arrays;

public class CounterWidgetItem extends WidgetItem {

    private int type;
    private int index;

    /**
     * The action is resolved by ACTIONS.getWidgetCounterAction(type, idx). The six-argument super
     * constructor leaves the icon identifier null.
     */
    public CounterWidgetItem(int type, int idx) {
        super("empty",ACTIONS.getWidgetCounterAction(type,idx),0,true,false,null);
        this.type = type;
        this.index = idx;
    }


    @Override
    public String getTitle() {
        // Type 0 reads the signatures array and type 1 the validations array. Any other type falls
        // through to authentications. An index outside the chosen array throws
        // IndexOutOfBoundsException.
        switch (type) {
            case 0:
                return Arrays.asList(DigitalDNAApplication.getAppContext().getResources().getStringArray(R.array.signatures)).get(index);
            case 1:
                return Arrays.asList(DigitalDNAApplication.getAppContext().getResources().getStringArray(R.array.validations)).get(index);
            default:
                return Arrays.asList(DigitalDNAApplication.getAppContext().getResources().getStringArray(R.array.authentications)).get(index);

        }
    }
}
