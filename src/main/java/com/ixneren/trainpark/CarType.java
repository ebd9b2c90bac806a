/*
 * Six car kinds in two sets, each with an id, a length of 1 or 2 and two anchor fractions.
 * drawables lists images in id order, and fromId maps an id back by linear scan, returning null
 * for an unknown id.
 */
package com.ixneren.trainpark;

public enum CarType {
	LOCOMOTIVE_A(0, 1, 0.4923077f, 0.7f),
	TAIL_A(1, 1, 0.50769234f, 0.29f),
	CART_A(2, 2, 0.4f, 0.235f),
	LOCOMOTIVE_B(3, 1, 0.4923077f, 0.7f),
	TAIL_B(4, 1, 0.50769234f, 0.29f),
	CART_B(5, 2, 0.4f, 0.235f);

	int id;
	int length;
	float anchorX;
	float anchorY;

	static final int[] drawables = new int[]{
			R.drawable.head_a,
			R.drawable.tail_a,
			R.drawable.cart_a,
			R.drawable.head_b,
			R.drawable.tail_b,
			R.drawable.cart_b};

	private CarType(final int id, final int length, final float anchorX, final float anchorY) {
		this.id = id;
		this.length = length;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public static CarType fromId(final int id) {
		for (CarType c: values()) {
			if (c.id == id) {
				return c;
			}
		}

		return null;
	}
}
