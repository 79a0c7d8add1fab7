/*
 * Control surface that BehaviorHelper drives: show, hide, play, stop, pause, resume and reset
 * match behavior function names, and getEntity supplies the id the view is registered under.
 */
package com.wellavo.android.view.component.base;

import com.wellavo.android.model.entity.ComponentEntity;
import com.wellavo.android.view.component.composer.ComponentComposer;

import java.io.InputStream;

/**
 * A component of a book page, driven by the component's behaviors through BehaviorHelper.
 */
public interface ComponentView {
	void resume();

	void pause();

	void stop();

	void play();

	void setDegree(float degree);

	void setComposer(ComponentComposer composer);

	void load(InputStream stream);

	void hide();

	void show();

	void playAnimation();

	void stopAnimation();

	void reset();

	void setEntity(ComponentEntity entity);

	ComponentEntity getEntity();
}
