/*
 * Empty marker type taken by ComponentView.setComposer; it declares no methods.
 */
package com.wellavo.android.view.component.composer;

public interface ComponentComposer {
}
