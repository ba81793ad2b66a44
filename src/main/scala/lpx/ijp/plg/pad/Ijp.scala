/*
 * Turns the current ImageJ image into a padding or unpadding job: config shows a dialog of the
 * declared arguments, then returns a closure that hands proc a stack function picked by the filler
 * symbol. Most modes read padX and padY, padZWithSameIntensity reads only padZ, and the unpad
 * modes read value together with a compass letter.
 */
package lpx.ijp.plg.pad

import ij.IJ
import ij.ImageStack

import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
	val filler = arg("filler", Seq(
		Symbol("mirror"), Symbol("loop"), Symbol("sameIntensity"), Symbol("constantInt"),
		Symbol("constantFloat"), Symbol("constantRgb"), 
		Symbol("padZWithSameIntensity"), 
		Symbol("unpadByConstantN"), Symbol("unpadByConstantE"), Symbol("unpadByConstantS"), Symbol("unpadByConstantW")))
	val sep1 = arg("-- mirror/loop/sameIntensity/constant --")
	val padX = arg("padX", 10)
	val padY = arg("padY", 10)
	val sep2 = arg("-- constant{Int|Float}/unpadByConstant* --")
	val value = arg("value", 0.0)
	val sep3 = arg("-- constantRgb --")
	val valueR = arg("valueR", 0)
	val valueG = arg("valueG", 0)
	val valueB = arg("valueB", 0)
	val sep4 = arg("-- padZWithSameIntensity --")
	val padZ = arg("padZ", 10)

	override def config(argStr:String) = {
		// The image is taken before the dialog, so the job runs on whatever image was active when
		// config started.
		val imp = IJ.getImage
		
		input(filler, sep1, padX, padY, sep2, value, sep3,
			valueR, valueG, valueB, sep4, padZ, sep0, overwrite)

		// This is converted once, after the dialog has set value, and the unpad modes receive this
		// float bit pattern rather than the number itself.
		val valueFloatToIntBits = java.lang.Float.floatToIntBits(value().toFloat)
		Some(() => proc(imp,
		Some((ist:ImageStack) => {
			// The symbol is matched each time the stack function runs, and the four unpad cases
			// differ only in the direction letter.
			filler.getSym match {
				case Symbol("mirror") => ImgPad.Mirror.procStk(ist, padX(), padY())
				case Symbol("loop") => ImgPad.Loop.procStk(ist, padX(), padY())
				case Symbol("sameIntensity") => ImgPad.SameIntensity.procStk(ist, padX(), padY())
				case Symbol("constantInt") => new ImgPad.ConstantInt(value().toInt).procStk(ist, padX(), padY())
				case Symbol("constantFloat") => ImgPad.makeConstantFloatFiller(value().toFloat).procStk(ist, padX(), padY())
				case Symbol("constantRgb") => ImgPad.makeConstantRgbFiller(valueR(), valueG(), valueB()).procStk(ist, padX(), padY())
				case Symbol("padZWithSameIntensity") => ZWithSameIntensity(ist, padZ())
				case Symbol("unpadByConstantN") => new ImgPad.UnpadByConstant(valueFloatToIntBits, 'n).procStk(ist)
				case Symbol("unpadByConstantE") => new ImgPad.UnpadByConstant(valueFloatToIntBits, 'e).procStk(ist)
				case Symbol("unpadByConstantS") => new ImgPad.UnpadByConstant(valueFloatToIntBits, 's).procStk(ist)
				case Symbol("unpadByConstantW") => new ImgPad.UnpadByConstant(valueFloatToIntBits, 'w).procStk(ist)
			}}), None,
		"pad@%s@%s".format(padX(), padY())))
	}
}
