package lpx.ijp.plg.filter_pt

import lpx.ijp.lib.LpxGenericDialog._

object Common {

	/** Prompt for arguments and get `Array[Double]`.
		*/
	def getArg(n:Int) = {
		val args =
			(0 until n).map(i => arg("arg" + i, 0d)).toArray
		// Values are read only after input has prompted for them. Each argument starts at 0.
		input(None, args.toArray[Any])
		args.map(_.apply)
	}

	/** Create bound-filter according to arguments.
		*
		* @param method Method of filtering (how to bound the pixel value)
		* $ - 'saturate: set the bound value (such as 255 for 8-bit)
		* $ - 'wrap: coil the pixel to other side (eg. 255->0, 256->1)
		* $ - 'reflect: reflect at bound, invert the direction of the pixel change (255->255, 256->254)
		* @param border Which border of value to be checked
		*
		* @param top The value of top
		* @param bottom The value of bottom
		*/
	def mkBoundFilter(method:Symbol, border:Symbol, top:Float, bottom:Float) = {
		(border, method) match {
			// Any border or method symbol not listed here throws a MatchError rather than falling
			// back to a default.
			case ('both, 'saturate) => new BothBoundFilter(top, bottom) with Saturate
			case ('both, 'wrap) => new BothBoundFilter(top, bottom) with Wrap
			case ('both, 'reflect) => new BothBoundFilter(top, bottom) with Reflect
			case ('top, 'saturate) => new TopBoundFilter(top) with Saturate
			// Wrap moves a value to the opposite bound, so it needs both borders.
			case ('top, 'wrap) =>
				throw new IllegalArgumentException("invalid args: top/wrap")
			case ('top, 'reflect) => new TopBoundFilter(top) with Reflect
			case ('bottom, 'saturate) => new BottomBoundFilter(bottom) with Saturate
			case ('bottom, 'wrap) =>
				throw new IllegalArgumentException("invalid args: bottom/wrap")
			case ('bottom, 'reflect) => new BottomBoundFilter(bottom) with Reflect
		}
	}

}
