/*
 * Sorts visited shapes by the camera frustum: shapes outside it are deactivated, highlighted ones
 * inside are only activated, and all other ones inside go to the subclass's render.
 */
package com.welrira.opengl;

@SuppressWarnings("javadoc")
abstract class AbstractVisibilityHandler<T extends BufferedShape> implements ElementVisitor<T> {

	private CameraFrustum filter;

	@Override
	public void accept(T element) {
		// filter stays null until setFilter runs, so setFilter must be called before the first
		// accept.
		if (filter.contains(element.getPosition())) {
			if (element.getRouteData().isHighlighted()) {
				element.setActive(true);
			}
			else {
				render(element);
			}
		}
		else {
			element.setActive(false);
		}
	}

	protected abstract void render(T data);

	protected void setFilter(CameraFrustum calculator) {
		this.filter = calculator;
	}

}
