/*
 * Builds ordered lists of ImageJ window ids and can put user-supplied titles at the head. The
 * companion's factories take a copy of WindowManager's current id list and filter it by image
 * type, width and height, stack depth or plot-window kind. Instances are immutable, so every set,
 * filter, sort or reorder returns a new WinList. Indices count the added titles first and then the
 * ids, so index n past the titles reads wList(n - titleCount). Ids are turned into images only on
 * use, so a window closed since then gives an empty title or is skipped by some methods.
 */
package lpx.ijp.lib

import ij.{ImagePlus, WindowManager}
import ij.gui.PlotWindow

object WinList {
  def getType(type_img : ImgBase) : WinList = new WinList(getAllFromIj().filter{ id => type_img.is(WindowManager.getImage(id)  ) }, Array.empty[String])

  def getSameXy(imp : ImagePlus)  : WinList = new WinList(filterSameXy(getAllFromIj() , imp), Array.empty[String])

  def getSameZ(imp : ImagePlus)   : WinList = new WinList(filterSameZ( getAllFromIj() , imp), Array.empty[String])

  /**
   * The width and height filter runs first, then the depth must equal imp's stack size.
   */
  def getSameXyz(imp : ImagePlus) : WinList = new WinList(filterSameZ(
    filterSameXy(getAllFromIj(), imp) , imp ), Array.empty[String])

  /**
   * Keeps same-size windows whose stack size is exactly 1, whatever imp's own depth is.
   */
  def getSameXy_z1(imp : ImagePlus) : WinList = new WinList(filterZ(
    filterSameXy(getAllFromIj(), imp) , 1 ), Array.empty[String])

  def only(imp : ImagePlus) : WinList = new WinList(Array(imp.getID), Array.empty[String])

  def getPlotWindows : WinList = new WinList(filterPlotWindow(getAllFromIj()), Array.empty[String])

  def all() : WinList = new WinList(getAllFromIj(), Array.empty[String])

  /* copy of the IJ window id list, empty when there is none */
  private def getAllFromIj() : Array[Int] = Option(WindowManager.getIDList).getOrElse(Array.empty[Int]).clone()

  private def filterSameXy(src: Array[Int], imp: ImagePlus) = {
    val (x,y) = UtilImg.dim(imp.getProcessor)
    src.filter {
      id => {
        val imp = WindowManager.getImage(id)
        ((imp.getWidth == x) && (imp.getHeight == y))
      }
    }
  }

  private def filterSameZ(src: Array[Int], imp: ImagePlus) = filterZ(src, imp.getStackSize )

  private def filterZ(src: Array[Int], numZ : Int) = src.filter{ id =>(WindowManager.getImage(id).getStackSize == numZ)}

  private def filterPlotWindow(src: Array[Int]) = src.filter{
    WindowManager.getImage(_).getWindow.isInstanceOf[PlotWindow]
  }

}

class WinList( val wList : Array[Int],
               userAddedTitles: Array[String]) {
  val getNumOfImg   = wList.length
  /**
   * Counts titles plus ids, so 2 titles and 3 ids give 5, the valid index range for
   * getTitleFromIdx.
   */
  val size          = wList.length + userAddedTitles.length

  val isEmpty       = (size == 0)
  val nonEmpty      = !isEmpty

  /**
   * Titles go first so that positions in this array match the index methods.
   */
  val getStrs  =
    userAddedTitles ++
    wList.map   { win_id => winIdToTitle(win_id)}

  /* set operations */
  def and(other : WinList)  = new WinList(this.wList.intersect(other.wList),userAddedTitles)
  def or (other : WinList)  = new WinList(this.wList.union(other.wList).distinct,userAddedTitles)

  /* collection operations */
  def removeIfContain(id: Int) : WinList = new WinList(wList.filter{x => !(x == id) }, userAddedTitles)
  def removeIfContain(imp: ImagePlus) : WinList = removeIfContain(imp.getID)
  /**
   * An id already present raises IllegalArgumentException, which keeps the ids unique.
   */
  def append ( id: Int ) : WinList    = { require( !wList.contains(id) )
                                          new WinList( wList ++ Array(id), userAddedTitles)
                                        }
  def append ( imp: ImagePlus ) : WinList = append(imp.getID)

  def addTitleToHead ( s: String ) = new WinList(wList , Array(s) ++ userAddedTitles)
  /* index operations */
  def isAdded( idx : Int ) = ( idx < userAddedTitles.length )

  /**
   * With one added title, idx 1 reads wList(0). Title indices and closed windows throw instead of
   * returning null.
   */
  def getImp( idx : Int ) = {
    if( isAdded(idx) ) throw new IllegalArgumentException("WinList: getImp: isAdded")
    Option( WindowManager.getImage( wList(idx - userAddedTitles.length ) ) ) getOrElse {
      throw new IllegalArgumentException("WinList: getImp: image not found")
    }
  }

  /**
   * Only title indices give None; getImp's not-found exception still propagates.
   */
  def getImpOpt( idx : Int ) = if(isAdded(idx)) { None } else { Option( getImp(idx) ) }

  def getImps = wList.map( id => Option( WindowManager.getImage( id ) ) )
                     .filter( _.isDefined)
                     .map( _.get)
  /* filter */
  def filter( proc: (ImagePlus => Boolean ) ) =  new WinList(
    wList.filter { i => {
      Option( WindowManager.getImage(i) ) match {
        case Some(imp) => proc( imp )
        case None => false
      } }
    } , userAddedTitles )

  /* sort */
  def sortWith( cmp: (ImagePlus, ImagePlus) => Boolean ) = {
    def cmpImp(idA: Int, idB: Int) = cmp(WindowManager.getImage(idA), WindowManager.getImage(idB))
    // Only the ids are reordered; the titles stay at the head.
    new WinList(
      wList.sortWith( (idA, idB) => cmpImp(idA, idB) )   ,
      userAddedTitles
      )
  }

  /**
   * The first window id whose image equals imp moves to the end; otherwise the list is returned
   * unchanged.
   */
  def toLast( imp: ImagePlus) : WinList = {
    val id = wList.find{ WindowManager.getImage(_) == imp } match {
      case Some(id) => id
      // The return exits toLast itself, handing back this same instance.
      case None => return this
    }

    // Drops every copy of the id, then appends one at the end.
    new WinList(wList.filter{ _ != id } ++ Array(id)  , userAddedTitles)
  }

  def getTitleFromIdx(idx : Int) : String = {
    // An idx at or past size makes wList throw ArrayIndexOutOfBoundsException.
    if( isAdded(idx) ) { userAddedTitles(idx)  }
    else               { winIdToTitle( wList(idx - userAddedTitles.length ) ) }
  }

  /* private utility functions */
  private def winIdToTitle( winId: Int) = Option( WindowManager.getImage(winId) ).map(_.getTitle).getOrElse("")

}
