/*
 * Loads a decision forest, which must be a classification forest, and for each source image slides
 * a fixed-size window across it with the given steps. Each window position yields a feature vector
 * from the chosen feature set, and the forest turns it into normalized class probabilities. These
 * are written into a stack with one slice per label, saved as the source name without its
 * extension plus the postfix and ".tif". main parses the arguments and loops over the files, apply
 * builds the probability stack, and calcDstNumPixs sizes the output grid.
 */
package lpx.ijp.lib.supl

import java.awt.Rectangle

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.features.Common
import lpx.ijp.plg.features.FeatureBase

object DecForestLoadAndClassifyTilesInImage extends Util.AppBase {
    override
    def main(args:Array[String]) {
        if (args.length < 8) {
            usage(
                "<decForestFile> <width> <height> <stepX> <stepY>" +
                " <featureName> <dstPostfix>" +
                " <srcImageFiles...>\n" +
                "feature set: " + Common.featureSetsNames.mkString(" ")
            )
        }

        val forest = DecForestLoader(args(0))
        val model = if (forest.isInstanceOf[DecForestForClassification]) {
            forest.asInstanceOf[DecForestForClassification]
        } else {
            throw new IllegalArgumentException("DecForestForClassification required.")
        }

        val width  = args(1).toInt
        val height = args(2).toInt
        val stepX  = args(3).toInt
        val stepY  = args(4).toInt
        // Steps must be positive, because calcDstNumPixs only stops recursing when the remaining
        // length shrinks; a zero step would recurse forever.
        require (width > 0 && height > 0 && stepX > 0 && stepY > 0)

        val featureExtractor = Common.str2featureSet(args(5))
        val dstPostfix       = args(6)

        for (srcImageFile <- args.drop(7)) {
            val ipsSrc = UtilImg.openAsIpsOrRaise(srcImageFile)
            // Each source must open as exactly one processor, since only ipsSrc(0) is classified.
            require (ipsSrc.length == 1)

            val dstName = {
                val orig = new UtilFile.Name(srcImageFile)
                orig.withoutExt + dstPostfix + ".tif"
            }

            UtilImg.saveAs(
                apply(
                    model, ipsSrc(0), width, height, stepX, stepY, featureExtractor
                ), dstName
            )
        }
    }

    private
    def apply(
        df:DecForestForClassification, ipSrc:ImageProcessor,
        roiWidth:Int, roiHeight:Int, stepX:Int, stepY:Int,
        featureExtractor:FeatureBase
    ) : ImageStack = {
        // Output pixel (strideX, strideY) stands for the window whose top-left corner is
        // (strideX*stepX, strideY*stepY), so the output is smaller than the source by roughly the
        // step factor.
        val dstWidth  = calcDstNumPixs(ipSrc.getWidth, roiWidth, stepX)
        val dstHeight = calcDstNumPixs(ipSrc.getHeight, roiHeight, stepY)

        val ipsDst = ImgF.mk(dstWidth, dstHeight, df.numLabel)
        for {
            strideY <- 0 until dstHeight; y0 = strideY * stepY
            strideX <- 0 until dstWidth ; x0 = strideX * stepX
        } {
            val vector = featureExtractor.extractWithoutXy(
                ipSrc, Some(new Rectangle(x0, y0, roiWidth, roiHeight))
            ).values.toArray

            // probs is indexed by label, and its value at index z goes to the same pixel in slice
            // z.
            val probs = df.estimateClassProbNormalized(vector)
            for {
                (prob, z) <- probs.zipWithIndex
            } ipsDst(z).setf(strideX, strideY, prob)
        }
        // The per-label float processors are turned into a stack, with df.cases passed along with
        // them.
        UtilImg.ips2ist(ipsDst, df.cases)
    }

    // number of ROI positions that fit in srcLength when moving by step
    private
    def calcDstNumPixs(srcLength:Int, roiLength:Int, step:Int) : Int = {
        // Example: srcLength 10, roiLength 4 and step 3 give 10, 7, 4, then 1, which is too short,
        // so the result is 3 windows at offsets 0, 3 and 6. A window longer than the source gives
        // 0.
        def recur(remainSrcLength:Int, acc:Int) : Int = if (remainSrcLength >= roiLength) {
            recur(remainSrcLength - step, acc + 1)
        } else {
            acc
        }
        recur(srcLength, 0)
    }
}
