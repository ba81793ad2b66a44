/*
 * Removes counts from a 2-D scatter image in place, either a given number of unit photons or every
 * pixel inside an intensity bound. Each concrete filter pairs a walk order (columns, rows,
 * diagonals of constant x + y, or square L-shaped shells) with a direction: dark starts near
 * coordinate 0, bright near 255. Calls enter through procSliInSitu, which checks the image is a
 * scatter image and passes it to procScatterIpInSitu, which picks the removal mode and amount.
 * Ratio filters first sum the positive pixels and delete that fraction; Number filters delete a
 * fixed count; Intensity filters zero a coordinate range.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import lpx.ijp.lib.{ProcInSitu, UtilImg}

object FilterScatterRemove {

  import lpx.ijp.plg.band_scatter.Common._

  /**
   * This filter removes stored life photons for scatter image.
   */

  //scalastyle:off method.length

  /**
   * Count all the stored photons in a scatter image.
   * @param ipScatter the scatter image
   * @return the counts
   */
  private def getTotalStoredPix(ipScatter: ImageProcessor): Double = {
    var ret: Double = 0.0f
    var i = 0
    // Walks the pixels by flat index, so width and height play no part in the sum.
    while (i < ipScatter.getPixelCount) {
      val intensity = ipScatter.getf(i)
      // Only positive values count: pixels 3, -2, 0 and 5 give a total of 8.
      if (intensity > 0) ret += intensity
      i += 1
    }
    ret
  }

  /**
   * Remove stored photons.
   */
  trait Base extends ProcInSitu {
    /**
     * Remove a certain number of photons.
     * @param ipInSitu the scatter image which has at least one pixel
     * @param toBeDeleted a positive number of photons to be deleted,
     *                    which should not exceed the total number
     *                    of photons of all non-negative pixels
     * @param limit the boundary
     */
    def procSliInSituRemoveNumber(ipInSitu: ImageProcessor, toBeDeleted: Double, limit: Int)

    /**
     * Remove a certain range by intensities.
     * @param ipInSitu the scatter image which has at least one pixel
     * @param intensity the intensity limit
     */
    def procSliInSituRemoveIntensityRange(ipInSitu: ImageProcessor, intensity: Double)

    /**
     * Final, so every filter passes the scatter-image check before any pixel changes; a failed
     * check throws IllegalArgumentException and leaves the image untouched.
     */
    override final def procSliInSitu(ipInSitu: ImageProcessor) {
      require(isScatterImage(ipInSitu), "not scatter image")
      procScatterIpInSitu(ipInSitu)
    }

    /**
     * @return the range from 0 or 255 to the limit (inclusive)
     */
    def getRange(limit: Int): Range

    /**
     * Picks the start corner for the diagonal and shell walks: true starts at (255, 255), false at
     * (0, 0).
     */
    def isBright: Boolean

    /**
     * Each concrete filter implements this to choose the removal mode and its amount.
     */
    def procScatterIpInSitu(ipInSitu: ImageProcessor)
  }

  /**
   * Remove photons along X axis.
   */
  trait XBase extends Base {
    /**
     * {@inheritDoc}
     *
     * Remove photons along X axis.
     */
    override final def procSliInSituRemoveNumber(ipInSitu: ImageProcessor, toBeDeleted: Double, limit: Int) {
      // Zero or negative requests change nothing.
      if (toBeDeleted <= 0) return
      val (numX, numY) = UtilImg.dim(ipInSitu)
      var hasBeenDeleted = 0.0
      // Columns come in getRange order, each swept top to bottom, so a dark filter with limit 255
      // empties column 0 first and a bright one with limit 0 empties column 255 first.
      for (x <- getRange(limit)) {
        for (y <- 0 until numY) {
          // The pixel is rounded to a whole count; zero or negative values give an empty inner
          // loop and are skipped.
          val start = math.round(ipInSitu.getf(x, y))
          // One photon per step lets the stop land mid-pixel: with 3 to delete, pixels 2 then 5
          // become 0 then 4. A request of 2.5 stops only after 3 are taken. If the range holds
          // fewer, the loops end with every visited pixel at 0.
          for (i <- 1 to start) {
            ipInSitu.setf(x, y, start - i)
            hasBeenDeleted += 1
            if (hasBeenDeleted >= toBeDeleted) return
          }
        }
      }
    }
    /**
     * {@inheritDoc}
     *
     * Remove photons along X axis.
     */
    override final def procSliInSituRemoveIntensityRange(ipInSitu: ImageProcessor, intensity: Double) {
      val (numX, numY) = UtilImg.dim(ipInSitu)
      // The bound is floored, capped at the last column, spanned by getRange, and negatives
      // dropped. Dark 10.7 zeroes columns 0 to 10 and a negative bound zeroes none; bright 200.3
      // zeroes columns 255 down to 200 and a negative bound zeroes all 256.
      for (x <- getRange(intensity.floor.toInt min (numX - 1)) if x >= 0) {
        for (y <- 0 until numY) {
          ipInSitu.setf(x, y, 0.0f)
        }
      }
    }
  }

  /**
   * Remove photons along Y-axis.
   */
  trait YBase extends Base {
    /**
     * {@inheritDoc}
     *
     * Remove photons along Y-axis.
     */
    override final def procSliInSituRemoveNumber(ipInSitu: ImageProcessor, toBeDeleted: Double, limit: Int) {
      if (toBeDeleted <= 0) return
      val (numX, numY) = UtilImg.dim(ipInSitu)
      var hasBeenDeleted = 0.0
      // Same one-photon removal as the column walk, but getRange picks rows and each row is swept
      // left to right.
      for (y <- getRange(limit)) {
        for (x <- 0 until numX) {
          val start = math.round(ipInSitu.getf(x, y))
          for (i <- 1 to start) {
            ipInSitu.setf(x, y, start - i)
            hasBeenDeleted += 1
            if (hasBeenDeleted >= toBeDeleted) return
          }
        }
      }
    }
    /**
     * {@inheritDoc}
     *
     * Remove photons along Y-axis.
     */
    override final def procSliInSituRemoveIntensityRange(ipInSitu: ImageProcessor, intensity: Double) {
      val (numX, numY) = UtilImg.dim(ipInSitu)
      // Row mirror of the column version, capped at numY - 1: dark 10.7 zeroes rows 0 to 10,
      // bright 200.3 zeroes rows 255 down to 200.
      for (y <- getRange(intensity.floor.toInt min (numY - 1)) if y >= 0) {
        for (x <- 0 until numX) {
          ipInSitu.setf(x, y, 0.0f)
        }
      }
    }
  }

  /**
   * Remove photons along X and Y axes, sequentially.
   */
  trait XAddYBase extends Base {
    /**
     * {@inheritDoc}
     *
     * Remove photons along X and Y axes, sequentially.
     */
    override final def procSliInSituRemoveNumber(ipInSitu: ImageProcessor, toBeDeleted: Double, limit: Int) {
      if (toBeDeleted <= 0) return
      val (numX, numY) = UtilImg.dim(ipInSitu)
      var hasBeenDeleted = 0.0
      // limit is not read here; the walk follows diagonals of constant x + y over coordinates 0 to
      // 255, in the direction isBright gives.
      if (isBright) {
        // Start from (X = 255, Y = 255)
        for (z <- 510 to 0 by -1) {
          // Diagonal sums fall from 510 and x falls from 255 within each: z = 510 visits (255,
          // 255), then z = 509 visits (255, 254) and (254, 255).
          for (x <- 255 to z - 255 by -1) {
            val y = z - x
            if (y >= 0) {
              val start = math.round(ipInSitu.getf(x, y))
              for (i <- 1 to start) {
                ipInSitu.setf(x, y, start - i)
                hasBeenDeleted += 1
                if (hasBeenDeleted >= toBeDeleted) return
              }
            }
          }
        }
      } else {
        // Dark. Start from (X = 0, Y = 0)
        for (z <- 0 to 510) {
          // Diagonal sums rise from 0 and x rises within each: z = 0 visits (0, 0), z = 1 visits
          // (0, 1) then (1, 0).
          for (x <- 0 to z) {
            val y = z - x
            // Skips points whose y would pass 255 on the far diagonals.
            if (y <= 255) {
              val start = math.round(ipInSitu.getf(x, y))
              for (i <- 1 to start) {
                ipInSitu.setf(x, y, start - i)
                hasBeenDeleted += 1
                if (hasBeenDeleted >= toBeDeleted) return
              }
            }
          }
        }
      }
    }
    /**
     * {@inheritDoc}
     *
     * Remove photons along X and Y axes, sequentially.
     */
    override final def procSliInSituRemoveIntensityRange(ipInSitu: ImageProcessor, intensity: Double) {
      val (numX, numY) = UtilImg.dim(ipInSitu)
      // A pixel is zeroed by its coordinate sum alone, not its value, over the 256 by 256 grid.
      if (isBright) {
        // Bright. (X = 255, Y = 255) is the brightest point
        for (y <- 0 to 255) {
          for (x <- 0 to 255) {
            // Bright zeroes x + y at or above the bound: intensity 509 clears (255, 255), (255,
            // 254) and (254, 255).
            if (x + y >= intensity) {
              ipInSitu.setf(x, y, 0.0f)
            }
          }
        }
      } else {
        // Dark. (X = 0, Y = 0) is the darkest point
        for (y <- 0 to 255) {
          for (x <- 0 to 255) {
            // Dark zeroes x + y at or below the bound: intensity 1 clears (0, 0), (0, 1) and (1,
            // 0).
            if (x + y <= intensity) {
              ipInSitu.setf(x, y, 0.0f)
            }
          }
        }
      }
    }
  }

  /**
   * Remove photons along X- and Y-axes, simultaneously.
   */
  trait XAndYBase extends Base {
    /**
     * {@inheritDoc}
     *
     * Remove photons along X- and Y-axes, simultaneously.
     */
    override final def procSliInSituRemoveNumber(ipInSitu: ImageProcessor, toBeDeleted: Double, limit: Int) {
      if (toBeDeleted <= 0) return
      val (numX, numY) = UtilImg.dim(ipInSitu)
      var hasBeenDeleted = 0.0
      // Each z is one L-shaped shell of a square growing from the start corner; a shell is emptied
      // before the next, larger one, and limit is not read.
      for(z <- 0 to 255) {
        if (isBright) {
          // Bright shell z is row 255 - z from x = 255 down to the corner (255 - z, 255 - z), then
          // column 255 - z for larger y. z = 1 visits (255, 254), (254, 254), then (254, 255).
          for (x <- 255 to 255 - z by -1) {
            val start = math.round(ipInSitu.getf(x, 255 - z))
            for (i <- 1 to start) {
              ipInSitu.setf(x, 255 - z, start - i)
              hasBeenDeleted += 1
              if (hasBeenDeleted >= toBeDeleted) return
            }
          }
          // Starts one past the shared corner so it is not visited twice; for z = 0 the range 256
          // to 255 is empty.
          for (y <- 255 - z + 1 to 255) {
            val start = math.round(ipInSitu.getf(255 - z, y))
            for (i <- 1 to start) {
              ipInSitu.setf(255 - z, y, start - i)
              hasBeenDeleted += 1
              if (hasBeenDeleted >= toBeDeleted) return
            }
          }
        } else {
          // Dark shell z is row z from x = 0 to the corner (z, z), then column z with y falling to
          // 0. z = 1 visits (0, 1), (1, 1), then (1, 0).
          for (x <- 0 to z) {
            val start = math.round(ipInSitu.getf(x, z))
            for (i <- 1 to start) {
              ipInSitu.setf(x, z, start - i)
              hasBeenDeleted += 1
              if (hasBeenDeleted >= toBeDeleted) return
            }
          }
          // Starts one below the corner for the same reason; for z = 0 the range -1 to 0 by -1 is
          // empty.
          for (y <- z - 1 to 0 by -1) {
            val start = math.round(ipInSitu.getf(z, y))
            for (i <- 1 to start) {
              ipInSitu.setf(z, y, start - i)
              hasBeenDeleted += 1
              if (hasBeenDeleted >= toBeDeleted) return
            }
          }
        }
      }
    }
    /**
     * {@inheritDoc}
     *
     * Remove photons along X- and Y-axes, simultaneously.
     */
    override final def procSliInSituRemoveIntensityRange(ipInSitu: ImageProcessor, intensity: Double) {
      val (numX, numY) = UtilImg.dim(ipInSitu)
      if (isBright) {
        // The bound is rounded, not floored, and a square at the start corner is zeroed. Bright
        // 199.6 clears x and y from 200 to 255; a negative bound clears the whole grid, and one
        // above 255 clears nothing.
        for (y <- (intensity.round.toInt max 0) to 255) {
          for (x <- (intensity.round.toInt max 0) to 255) {
            ipInSitu.setf(x, y, 0.0f)
          }
        }
      } else {
        // Dark 2.4 clears x and y from 0 to 2, each side capped at the image edge; a negative
        // bound clears nothing.
        for (y <- 0 to (intensity.round.toInt min (numY - 1))) {
          for (x <- 0 to (intensity.round.toInt min (numX - 1))) {
            ipInSitu.setf(x, y, 0.0f)
          }
        }
      }
    }
  }

  /**
   * Dark direction: getRange rises from 0 to limit inclusive, and the diagonal and shell walks
   * begin at (0, 0).
   */
  trait DarkBase extends Base {
    override final def isBright = false

    override final def getRange(limit: Int): Range = 0 to limit
  }

  /**
   * Bright direction: getRange falls from 255 to limit inclusive, so limit 0 gives all 256
   * indices, and the other walks begin at (255, 255).
   */
  trait BrightBase extends Base {
    override final def isBright = true

    override final def getRange(limit: Int) = 255 to limit by -1
  }

  /**
   * Each combination pairs a walk order with a direction; both supply final members, so a concrete
   * class only adds titlePostfix and procScatterIpInSitu.
   */
  trait DarkXBase extends XBase with DarkBase
  trait DarkYBase extends YBase with DarkBase
  trait DarkXAddYBase extends XAddYBase with DarkBase
  trait DarkXAndYBase extends XAndYBase with DarkBase
  trait BrightXBase extends XBase with BrightBase
  trait BrightYBase extends YBase with BrightBase
  trait BrightXAddYBase extends XAddYBase with BrightBase
  trait BrightXAndYBase extends XAndYBase with BrightBase

  /**
   * Deletes a fraction of the positive photon total: total 1000 with ratio 0.1 removes 100. Limit
   * 255 makes the dark column scan cover 0 to 255.
   */
  final class RatioDarkX(ratio: Double) extends DarkXBase {
    override def titlePostfix = mkTitle("fsrrdx", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 255)
  }

  /**
   * Deletes a fixed photon count, starting from column 0.
   */
  final class NumberDarkX(number: Double) extends DarkXBase {
    override def titlePostfix = mkTitle("fsrndx", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 255)
  }

  /**
   * Zeroes every column from 0 up to the floored bound instead of counting photons.
   */
  final class IntensityDarkX(number: Double) extends DarkXBase {
    override def titlePostfix = mkTitle("fsrndx", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Limit 0 makes the bright scan run from column 255 down to 0, after the total is taken on the
   * same image.
   */
  final class RatioBrightX(ratio: Double) extends BrightXBase {
    override def titlePostfix = mkTitle("fsrrbx", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 0)
  }

  /**
   * Fixed count, starting from column 255.
   */
  final class NumberBrightX(number: Double) extends BrightXBase {
    override def titlePostfix = mkTitle("fsrnbx", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 0)
  }

  /**
   * Zeroes columns from 255 down to the floored bound.
   */
  final class IntensityBrightX(number: Double) extends BrightXBase {
    override def titlePostfix = mkTitle("fsrnbx", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Same ratio rule as RatioDarkX, scanning rows 0 to 255.
   */
  final class RatioDarkY(ratio: Double) extends DarkYBase {
    override def titlePostfix = mkTitle("fsrrdy", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 255)
  }

  /**
   * Fixed count, starting from row 0.
   */
  final class NumberDarkY(number: Double) extends DarkYBase {
    override def titlePostfix = mkTitle("fsrndy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 255)
  }

  /**
   * Zeroes rows from 0 up to the floored bound.
   */
  final class IntensityDarkY(number: Double) extends DarkYBase {
    override def titlePostfix = mkTitle("fsrndy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Ratio of the positive total, scanning rows 255 down to 0.
   */
  final class RatioBrightY(ratio: Double) extends BrightYBase {
    override def titlePostfix = mkTitle("fsrrby", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 0)
  }

  /**
   * Fixed count, starting from row 255.
   */
  final class NumberBrightY(number: Double) extends BrightYBase {
    override def titlePostfix = mkTitle("fsrnby", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 0)
  }

  /**
   * Zeroes rows from 255 down to the floored bound.
   */
  final class IntensityBrightY(number: Double) extends BrightYBase {
    override def titlePostfix = mkTitle("fsrnby", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * The diagonal walk ignores the 255 limit and covers its fixed grid from (0, 0).
   */
  final class RatioDarkXAddY(ratio: Double) extends DarkXAddYBase {
    override def titlePostfix = mkTitle("fsrrdxy", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 255)
  }

  final class NumberDarkXAddY(number: Double) extends DarkXAddYBase {
    override def titlePostfix = mkTitle("fsrndxy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 255)
  }

  /**
   * Zeroes pixels whose x + y is at or below the bound.
   */
  final class IntensityDarkXAddY(number: Double) extends DarkXAddYBase {
    override def titlePostfix = mkTitle("fsrndxy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Diagonal ratio removal starting from (255, 255).
   */
  final class RatioBrightXAddY(ratio: Double) extends BrightXAddYBase {
    override def titlePostfix = mkTitle("fsrrbxy", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 0)
  }

  final class NumberBrightXAddY(number: Double) extends BrightXAddYBase {
    override def titlePostfix = mkTitle("fsrnbxy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 0)
  }

  /**
   * Zeroes pixels whose x + y is at or above the bound.
   */
  final class IntensityBrightXAddY(number: Double) extends BrightXAddYBase {
    override def titlePostfix = mkTitle("fsrnbxy", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Shell-by-shell ratio removal growing from (0, 0).
   */
  final class RatioDarkXAndY(ratio: Double) extends DarkXAndYBase {
    override def titlePostfix = mkTitle("fsrrdxny", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 255)
  }

  final class NumberDarkXAndY(number: Double) extends DarkXAndYBase {
    override def titlePostfix = mkTitle("fsrndxny", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 255)
  }

  /**
   * Zeroes the square from (0, 0) to the rounded bound.
   */
  final class IntensityDarkXAndY(number: Double) extends DarkXAndYBase {
    override def titlePostfix = mkTitle("fsrndxny", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

  /**
   * Shell-by-shell ratio removal growing from (255, 255).
   */
  final class RatioBrightXAndY(ratio: Double) extends BrightXAndYBase {
    override def titlePostfix = mkTitle("fsrrbxny", ratio)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, getTotalStoredPix(ipInSitu) * ratio, 0)
  }

  final class NumberBrightXAndY(number: Double) extends BrightXAndYBase {
    override def titlePostfix = mkTitle("fsrnbxny", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveNumber(ipInSitu, number, 0)
  }

  /**
   * Zeroes the square from the rounded bound to (255, 255).
   */
  final class IntensityBrightXAndY(number: Double) extends BrightXAndYBase {
    override def titlePostfix = mkTitle("fsrnbxny", number)

    override def procScatterIpInSitu(ipInSitu: ImageProcessor) =
      procSliInSituRemoveIntensityRange(ipInSitu, number)
  }

}
