/*
 * FragmentBase.onAttach calls this callback with the fragment once it is attached.
 */
package org.telratro.ng.recipe.event;

import org.telratro.ng.recipe.base.FragmentBase;

public interface OnFragmentAttachListener {
	void fragmentAttached(FragmentBase fragment);
}
