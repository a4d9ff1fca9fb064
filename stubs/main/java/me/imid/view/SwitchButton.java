// Stand-in for the SwitchButton widget library (me.imid.view), which no registry serves:
// the platform's two-state Switch under the library's name.
package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
