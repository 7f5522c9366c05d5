// Stand-in for the Baidu map SDK (served by no registry): only the members this app calls.
package com.baidu.mapapi.map;

/** How a Geometry is drawn: line colour and width, or point colour. */
public class Symbol {
	private Color color;
	private int lineWidth;

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.lineWidth = width;
	}

	public void setPointSymbol(Color color) {
		this.color = color;
	}



	public class Color {
		public int alpha;
		public int red;
		public int green;
		public int blue;

		public Color() {
		}

		/** From an Android ARGB colour int. */
		public Color(int argb) {
			this(argb >>> 24, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
		}

		public Color(int alpha, int red, int green, int blue) {
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}
}
