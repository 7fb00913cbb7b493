/*
 * Lets an implementer receive a Toolbar and decide how to install it.
 */
package syritra.telvitor.com.syritra;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarHost
{
	void setToolbar(Toolbar toolbar);
}
