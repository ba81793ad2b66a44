/*
 * Places ClusterElem records on a somNumX by somNumY grid of tiles and draws the grid as one image
 * in which each tile shows its elements' patches. On construction, elements are indexed by tile
 * into elemMap, and the tile counts, ratios and patchSize are computed once. Every update method
 * returns a copy, so these values are rebuilt from the new fields. Files round-trip through
 * saveFile and loadFile. Drawing orders elements with sortForDrawPatch, draws the first of each
 * tile as its main patch and marks later ones with overlays, while the ROI methods map between
 * tiles, original-image ROIs and elements.
 */
package lpx.ijp.lib.carta
import java.awt.Color
import java.awt.Font
import ij.ImageStack
import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgBase, Util, UtilFile, UtilRoi, UtilRoiMgr}
import lpx.ijp.lib.Util.Acc
import lpx.ijp.lib.{UtilImg, Img8}
import lpx.ijp.plg.roi_util.Painter
import lpx.ijp.lib.rng.RngBase
import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.{HashSet => MHashSet}

object Cluster extends Util.AppBase {
  object Default{
    val somSizeX = 10
    val somSizeY = 10
    val imgSizeX = 600
    val imgSizeY = 600
    val zoomRatio = 0.9
    val bgColor = Color.WHITE
    val markColor = Color.BLACK
    val isDrawOrgImg   = true
    val isDrawMark     = true
    val isDrawOverlay  = true
    val isDrawMajorGrp = true
  }
  /**
   * Default settings with no elements; the companion loadFile starts from this, so clusters loaded
   * through it carry these drawing options.
   */
  val init = Cluster(
    Array(),
    (Default.somSizeX, Default.somSizeY),
    (Default.imgSizeX, Default.imgSizeY),
    Default.zoomRatio,
    Default.bgColor,
    Default.markColor,
    Default.isDrawOrgImg,
    Default.isDrawMark,
    Default.isDrawOverlay,
    Default.isDrawMajorGrp
  )
  def loadFile(filename: String): Cluster = init loadFile filename
  /**
   * Takes an image and one or more cluster files, draws each cluster over that image's stack with
   * one shared GroupMgr, and writes every result as a slice of OUT.tif.
   */
  override def main(args: Array[String]): Unit = {
    if (args.size < 2){
      usage("<imgFile> <src.cl-csv...>")
    }
    val imp = UtilImg open args(0) get
    val grp: GroupMgr = GroupMgr.empty
    val ips = for {
      arg <- args.drop(1)
    } yield {
      loadFile(arg).getPatchedImageProcessor(Some(imp.getStack))(grp, ImgBase(imp))
    }
    UtilImg saveAsTiff (ips.toSeq, "OUT.tif")
  }

}
case class Cluster(
  private val elems: Array[ClusterElem],
  val somSize: (Int, Int),
  val clusterImgSize: (Int, Int),
  val zoomRatio: Double,
  val bgColor: Color,
  val markColor: Color,
  val isDrawOrgImg:   Boolean, 
  val isDrawMark:     Boolean, 
  val isDrawOverlay:  Boolean, 
  val isDrawMajorGrp: Boolean
){

  // --- methods for field access
  val isEmpty = elems.isEmpty
  val nonEmpty = ! isEmpty
  private val (somNumX, somNumY) = somSize
  val ids: Array[Int] = elems map (_.id)
  /**
   * Each element is appended to its tile in input order. An element whose somX or somY lies
   * outside the grid throws here, so every elems array given to a copy must already be placed on
   * the grid.
   */
  private val elemMap: Array[Array[Array[ClusterElem]]] = { // elemMap(y)(x)(depth)
    val buf = Array.tabulate(somNumY, somNumX){(i,j) => new ArrayBuffer[ClusterElem]}
    elems foreach {e => buf(e.somY)(e.somX) += e}
    buf map (_ map (_.toArray))
  }
  def getTileXyOfElemId(elemId: Int): Option[(Int, Int)] = {
    findElem(_.id == elemId) map {e => (e.somX, e.somY)}
  }
  def getElemsFromXAndY(x: Int, y: Int): Array[ClusterElem] = elemMap(y)(x)
  def findElem(finder: ClusterElem => Boolean): Option[ClusterElem] = elems find finder
  def foreachElems(cb: ClusterElem => Unit) = elems foreach cb
  def mapElems[T](mapper: ClusterElem => T): Seq[T] = elems map mapper

  def getEmptySlots:   Array[(Int, Int)] = getSlotsByCallback(_.isEmpty)
  def getStackedSlots: Array[(Int, Int)] = getSlotsByCallback(_.size >= 2)
  /**
   * Visits tiles row by row, y outer, returning (x, y) pairs; getStackedSlots takes tiles holding
   * two or more elements.
   */
  private def getSlotsByCallback(
    callback: Array[ClusterElem] => Boolean
  ): Array[(Int, Int)] = {
    val (numSlotsX, numSlotsY) = somSize
    val coords = for {
      y <- 0 until numSlotsY
      x <- 0 until numSlotsX
      if callback(getElemsFromXAndY(x, y))
    } yield {(x, y)}
    coords.toArray
  }

  val totalTile: Int = somNumX * somNumY

  /**
   * Side of a square patch: the smaller of tile width and tile height, rounded. A 600x400 image on
   * a 10x10 grid gives min(60.0, 40.0) = 40.
   */
  private val patchSize: Int = clusterImgSize match {
    case (clusterW, clusterH) =>
      (clusterW / somNumX.toDouble min clusterH / somNumY.toDouble).round.toInt
  }

  /**
   * Subtracts one only the first time a tile is seen, so stacked elements don't count twice: five
   * elements on three distinct tiles of a 10x10 grid give 97.
   */
  private val numEmptyTile: Int = {
    val counter = Array.ofDim[Int](somNumY, somNumX)  // counter[y][x]
    var ret = somNumX * somNumY
    for {
      e <- elems
    } {
      if (counter(e.somY)(e.somX) == 0) {
        ret -= 1
        counter(e.somY)(e.somX) += 1
      }
    }
    ret
  }

  val numNonEmptyTile: Int = somNumX * somNumY - numEmptyTile

  /**
   * Share of elements that sit on an already used tile: five elements on three tiles give 1 - 3/5
   * = 0.4. With no elements this is 0/0, so NaN.
   */
  val overlapRatio: Double = 1 - (numNonEmptyTile / elems.size.toDouble)

  val fillRatio: Double = (totalTile - numEmptyTile) / totalTile.toDouble

  // --- IO from/to text file
  def saveFile(filename: String) = UtilFile.withWriter(filename, false){pw =>
    // Header "#X,Y" is the form loadFile requires.
    pw.println("#%s,%s".format(somNumX, somNumY))
    elems foreach {e => pw.println(e.lineInFile)}
  }
  /**
   * Keeps this cluster's drawing settings and takes elements and grid size from the file. "#10,10"
   * splits on the first comma into 10 and 10; each later line becomes one element.
   */
  def loadFile(filename: String): Cluster = {
    val lines = UtilFile file2lines filename
    require(
      lines.size >= 1 && lines(0)(0) == '#',
      "invalid format"
    )
    val xyStr = lines(0).substring(1).split(",", 2) map (_.toInt)
    val newSomSize = (xyStr(0), xyStr(1))
    updateElemsAndSomSize(
      lines drop 1 map ClusterElem.fromCsvStr,
      newSomSize
    )
  }

  /**
   * New elements start at tile (-1, -1); the setter must place each inside the grid, or building
   * the copy throws.
   */
  def updateByFeatureFile(
    ft: FeatureFile)(
    setter: Array[ClusterElem] => Array[ClusterElem]
  ): Cluster = 
    updateElemsAndSomSize(
      setter(
        ft.rois map {r => ClusterElem.mkFromFeatureFileRoi(-1, -1, r)}
      ), 
      somSize
    )
  def updateElems (setter: Array[ClusterElem] => Array[ClusterElem]): Cluster = 
    updateElemsAndSomSize(setter(elems), somSize)
  def updateSomSize(x: Int, y: Int): Cluster = 
    updateElemsAndSomSize(Array(), (x, y))
  private def updateElemsAndSomSize(
    newElems: Array[ClusterElem],
    newSomSize: (Int, Int)
  ): Cluster = this.copy(
    elems = newElems,
    somSize = newSomSize
  )

  def updateClusterImgSize (newClusterImgSize: (Int, Int)): Cluster = 
    this copy (clusterImgSize = newClusterImgSize)
  def updateZoomRatio (newZoomRatio: Double): Cluster = 
    this copy (zoomRatio = newZoomRatio)
  def updateBgColor   (newBgColor:   Color): Cluster = 
    this copy (bgColor = newBgColor)
  def updateMarkColor   (newMarkColor:   Color): Cluster = 
    this copy (markColor = newMarkColor)
  def updateIsDrawOrgImg (newIsDrawOrgImg: Boolean): Cluster = 
    this copy (isDrawOrgImg = newIsDrawOrgImg)
  def updateIsDrawMark   (newIsDrawMark: Boolean): Cluster = 
    this copy (isDrawMark = newIsDrawMark)
  def updateIsDrawOverlay(newIsDrawOverlay: Boolean): Cluster = 
    this copy (isDrawOverlay = newIsDrawOverlay)
  def updateIsDrawMajorGrp(newIsDrawMajorGrp: Boolean): Cluster = 
    this copy (isDrawMajorGrp = newIsDrawMajorGrp)

  // --- fill empty slots by filler class
  def fillEmptySlots(filler: ClusterFiller): Cluster = filler fillEmptySlots this

  // --- miscs
  override def toString(): String = Util.withStrBuilder{sb =>
    val builder = new java.lang.StringBuilder
    builder.append(
      "clusterImgSize: %s\n".format(clusterImgSize)
    )
    builder.append("zoomRatio: %s\n".format(zoomRatio))
    builder.append("bgColor: %s\n".format(bgColor.toString))
    builder.append("markColor: %s\n".format(markColor.toString))
    builder.append("somSize: %s\n".format(somSize))
    builder.append("numOfElem: %s\n".format(elems.size))
    sb append builder.toString
    elems foreach{e => sb.append(e.toString + "\n")}
  }

  /**
   * Lists only occupied tiles, row by row, as " x,y: id id".
   */
  def toStrs(): Array[String] = Util.accArr(acc => {
    acc += "Cluster"
    for {
      y <- 0 until somNumY
      x <- 0 until somNumX
    } {
      val es = getElemsFromXAndY(x, y)
      if (es.nonEmpty){
        val idsStr = (es map (_.id)).mkString(" ")
        acc += " %s,%s: %s".format(x, y, idsStr)
      }
    }
  })

  /**
   * A number wider than width comes back unpadded, since repeating a string a negative number of
   * times gives an empty string.
   */
  private def num2fixWidthStr(n: Int, width: Int): String = {
    val ns = n.toString
    " " * (width - ns.size) + ns
  }

  private def toStrsAbstracted(elemsToField: Array[ClusterElem] => String): Array[String] =
    Util.accArr{accLines: Acc[String] =>
      for(y <- 0 until somNumY){
        val fields = Util.accArr{accFields: Acc[String] =>
          for(x <- 0 until somNumX){
            accFields += elemsToField(getElemsFromXAndY(x, y))
          }
        }
        accLines += (fields mkString " ")
      }
    }

  def toStrsCompactIdMap(): Array[String] = {
    // Width is the longer digit count of the largest and smallest id, so a minus sign counts: ids
    // -5 and 123 give 3. Each tile shows only its first id, and an empty tile shows that many '*'.
    // maxBy throws on an empty elems array.
    val requiredWidth = (elems maxBy (_.id)).id.toString.size max (elems minBy (_.id)).id.toString.size
    toStrsAbstracted{es =>
      if (es.nonEmpty){
        num2fixWidthStr(es.head.id, requiredWidth)
      } else {
        "*" * requiredWidth
      }
    }
  }

  /**
   * Shows the group from grpMgr.groups that a tile's elements belong to most often, with ties
   * going to the earliest group. "?" means no element in the tile has a group, and "*" means the
   * tile is empty.
   */
  def toStrsCompactMarkMap(grpMgr: GroupMgr): Array[String] = 
    toStrsAbstracted{es =>
      if (es.nonEmpty){
        val groups: Array[Group] = Util.accArr{(acc: Acc[Group]) =>
          for (elem <- es){
            acc ++= grpMgr getById elem.id
          }
        }
        if (groups.nonEmpty){
          (grpMgr.groups maxBy {gr => groups count (_ == gr)}).mark.toString
        } else {
          "?"
        }
      } else {
        "*"
      }
    }
  def str = toString

  // --- methods for composit patched image
  def getPatchedImageProcessor(
    istOrg:Option[ImageStack]
  )(implicit grpMgr: GroupMgr, imgBase: ImgBase
  ): ImageProcessor = imgBase.mkRet(clusterImgSize){ip =>
    // First group's mark, or a space when marks are off or the id has no group.
    def getDrawMark(e: ClusterElem): Char = if (isDrawMark) {
      val grps = grpMgr getById e.id
      if (grps.nonEmpty){
        grps(0).mark
      } else {
        ' '
      }
    } else {
      ' '
    }
    def drawOverlay(
      slotX: Int, slotY: Int,
      e: ClusterElem,
      prevSize: Int, drawElem: ClusterElem,
      patchSize: Int
    ){

      // Markers step 4 pixels right per further element along the tile's bottom: with patchSize
      // 60, tile (2, 1) and prevSize 1, the center is (121, 117), and the next one is (125, 117).
      val x: Int = slotX*patchSize + (prevSize - 1)*4 + 1
      val y: Int = (slotY + 1) * patchSize - 3

      val (d, d1) = 
        // Matching marks give white corners and black edges, differing marks the reverse; the
        // center stays black.
        if (getDrawMark(drawElem) == getDrawMark(e)){(255.0, 0.0)} else {(0.0, 255.0)}

      // 3x3 marker whose pattern tells whether the marks match, with a white column on its right
      ip putPixelValue(x-1, y-1, d)
      ip putPixelValue(x-0, y-1, d1)
      ip putPixelValue(x+1, y-1, d)
      ip putPixelValue(x+2, y-1, 255)
      ip putPixelValue(x-1, y-0, d1)
      ip putPixelValue(x-0, y-0, 0)
      ip putPixelValue(x+1, y-0, d1)
      ip putPixelValue(x+2, y-0, 255)
      ip putPixelValue(x-1, y+1, d)
      ip putPixelValue(x-0, y+1, d1)
      ip putPixelValue(x+1, y+1, d)
      ip putPixelValue(x+2, y+1, 255)

    }
    require(elems.nonEmpty, "no patch")
    ip setColor bgColor
    ip.fill()
    // Marks use a bold font at half the patch size, 30 for 60-pixel patches.
    ip setFont (new Font("Serif", Font.BOLD, patchSize / 2))
    ip.setJustification(ImageProcessor.CENTER_JUSTIFY)
    ip setColor markColor

    // Indexed (x)(y), unlike elemMap. The first element drawn in a tile gets the true flag, and
    // later ones get an overlay that compares against that first drawn element.
    val counterMap = Array.ofDim[Int](somNumX, somNumY)
    val firstDrawnMap = Array.ofDim[ClusterElem](somNumX, somNumY)
    for (e <- sortForDrawPatch) {
      counterMap(e.somX)(e.somY) match {
        case 0 => 
          firstDrawnMap(e.somX)(e.somY) = e
          e.drawPatch(
            ip, imgBase, isDrawOrgImg,
            istOrg, patchSize, zoomRatio,
            getDrawMark(e), true
          )
        case i => 
          e.drawPatch(
            ip, imgBase, isDrawOrgImg,
            istOrg, patchSize, zoomRatio,
            getDrawMark(e), false
          )
          if (isDrawOverlay){
            drawOverlay(
              e.somX, e.somY,
              e,
              i,
              firstDrawnMap(e.somX)(e.somY),
              patchSize
            )
          }
      }
      counterMap(e.somX)(e.somY) += 1
    }

  }
  /**
   * With isDrawMajorGrp and more than one group, each tile's elements are shuffled and then
   * ordered by the tile's most frequent group first, so a majority-group element is drawn first.
   * Ungrouped elements come last, and added stops an element in two groups from appearing twice.
   * Otherwise the whole array is shuffled.
   */
  private def sortForDrawPatch(
  )(implicit grpMgr: GroupMgr 
  ): Array[ClusterElem] = if(isDrawMajorGrp && grpMgr.groups.size > 1){
    Util.accArr{acc: Acc[ClusterElem] =>
      val hists = mkHists
      for (y <- 0 until somNumY){
        val elemMapY = elemMap(y)
        val histsY   = hists(y)
        for (x <- 0 until somNumX){
          val es   = RngBase().shuffle(elemMapY(x))
          // A tile histogram [1, 3, 0] gives order [1, 0]: group 1 elements first.
          val grps = sortIdxDown(histsY(x))
          if (grps.size == 0){
            acc ++= es
          } else {
            val added = new MHashSet[Int]
            for(gi <- grps){
              val grpIds = grpMgr.groups(gi).ids
              for(elem <- es){
                if (grpIds.contains(elem.id) && ! added.contains(elem.id)){
                  added += elem.id
                  acc   += elem
                }
              }
            }
            for (e <- es){
              if (! added.contains(e.id)) {
                acc += e
              } 
            }
          }
        }
      }
    }
  } else {
    RngBase() shuffle elems
  }
  /**
   * Counts per tile how many elements fall in each group index. An id in several groups is counted
   * in each and prints a warning.
   */
  def mkHists(
  )(implicit grpMgr: GroupMgr
  ): Array[Array[Array[Int]]] /* hist[somY][somX][grpIdx] */ = {
    val numGrp = grpMgr.groups.size
    val hists = Array.ofDim[Int](somNumY, somNumX, numGrp)
    for {
      patch <- elems
    } {
      val grps = grpMgr getById patch.id
      if (grps.size >= 2){
        println("Warning: grps.size must be <= 1 (%s)".format(grps map (_.title) mkString " "))
      }
      for (grp <- grps){
        hists(patch.somY)(patch.somX)(grpMgr.groups indexOf grp) += 1
      }
    }
    return hists
  }
  /**
   * Indices of nonzero bins by falling count, with ties kept in index order because sortBy is
   * stable: [0, 2, 5, 2] gives [2, 1, 3].
   */
  private def sortIdxDown(bins: Array[Int]): Array[Int] = 
    ((bins.zipWithIndex filter (_._1 > 0)).sortBy(-_._1)) map (_._2)

  def getPatchMapStr(): String = Util.withStrBuilder{sb =>
    for(y <- 0 until somNumY){
      val elemMapY = elemMap(y)
      for(x <- 0 until somNumX){
        val es = elemMapY(x)
        if (es.nonEmpty){
          sb append "%s %s: ".format(x, y)
          for (e <- es){
            sb append "%s ".format(e.id)
          }
          sb append "\n"
        }
      }
    }
  }

  // --- Create roi
  def getAllRois: Array[Roi] = elems map (_.getRoiOrg(""))
  /**
   * Paints clRoi into an 8-bit mask of the cluster image size and selects a tile when the pixel at
   * its patch center is set; with patchSize 60, tile (2, 1) samples (150, 90). fgOnly takes a
   * tile's first foreground element, else all of them.
   */
  def getElemsFromRoiInCl(clRoi: Roi, fgOnly: Boolean, debug:Boolean = false): Array[ClusterElem] = Util accArr {acc: Acc[ClusterElem] =>
    val ip = Img8.mkRet(clusterImgSize){ip =>
      Painter.fillByRoiInSitu(ip, 255, clRoi)
    }
    if(debug) UtilImg.show(ip, "debug")
    for(yElem <- 0 until somNumY){
      val elemMapY = elemMap(yElem)
      for(xElem <- 0 until somNumX){
        if (
          ip.get(patchSize * xElem + patchSize/2, patchSize * yElem + patchSize/2) != 0
        ){
          val es = elemMapY(xElem)
          if (es.nonEmpty){
            if (fgOnly){
              es find (_.isForeground) foreach {e => acc += e}
            } else {
              acc ++= es
            }
          }
        }
      }
    }
    if(debug) acc foreach {e => println("%s".format(e.lineInFile))}
  }

  def roisInOrg2roiInCl(roisInOrg: Array[Roi]): Option[Roi] = {
    val elemsIn  = roisInOrg2elems(roisInOrg)
    val roisInCl = ClusterElem elems2roisInPatch elemsIn
    UtilRoi joinRois roisInCl
  }
  def roisInOrg2ids(rois: Array[Roi]): Array[Int] = 
    roisInOrg2elems(rois) map (_.id)

  /**
   * Matches bounding box and slice, using slice 0 when the ROI has none; the first element with
   * that original-image region wins, and unmatched ROIs drop out.
   */
  private def roiInOrg2elem(roi: Roi): Option[ClusterElem] = {
    val x0     = UtilRoiMgr roi2x0 roi
    val y0     = UtilRoiMgr roi2y0 roi
    val width  = UtilRoiMgr roi2width roi
    val height = UtilRoiMgr roi2height roi
    val z      = UtilRoiMgr roi2z roi getOrElse 0
    elems find {_.isEqualInOrgImg(x0, y0, width, height, z)}
  }
  private def roisInOrg2elems(rois: Array[Roi]): Array[ClusterElem] = 
    (rois map roiInOrg2elem) collect {case Some(e) => e}

}
