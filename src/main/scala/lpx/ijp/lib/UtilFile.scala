/*
 * File and path helpers: scoped readers and writers that close what they open, whole-file and
 * line-wise reading and writing, byte/short packing, ImageJ file dialogs, directory listing, temp
 * files and path building. Most helpers take a path string, and "-" stands for standard input or
 * output in withReader and withWriter. The nested Name case class splits a path once into
 * directory, base name and extension, and builds new paths from those parts. Its I/O goes through
 * the string-based methods here, using its canonical path. The Name companion wraps the dialog and
 * temp-file helpers so they return Name values.
 */
package lpx.ijp.lib

import java.io._
import java.net.URL
import scala.collection.mutable.Queue
import ij.io.OpenDialog
import ij.io.SaveDialog
import ij.io.DirectoryChooser
import java.util.Date
import java.util.UUID
import scala.language.implicitConversions

object UtilFile {
  /**
   * Platform separator, used when joining paths; splitting instead accepts both "/" and "\\".
   */
  private val FileSep = File.separator

  /**
   * Runs proc and closes the reader even if proc throws, so the reader must not escape proc. For
   * "-", System.in goes through the implicit inputStream2reader below, so all of standard input is
   * read into memory before proc starts.
   */
  def withReader[A](file: String)(proc: BufferedReader => A): A = {
    val reader = file match {
      case "-" => new BufferedReader(System.in)
      case _ => new BufferedReader(new FileReader(file))
    }
    try proc(reader) finally reader.close()
  }

  /**
   * Drains the stream to its end one byte at a time and turns each byte into a Char with code 0 to
   * 255, with no charset decoding; the chars are then served from memory and the stream itself is
   * not closed here.
   */
  implicit def inputStream2reader(is: InputStream): CharArrayReader = {
    val arr = Util.accArr[Char] { acc =>
      Util.breakable { br =>
        while (true) {
          val b = is.read()
          if (b >= 0) acc += b.toChar
          else br()
        }
      }
    }
    new CharArrayReader(arr)
  }

  /**
   * For "-" the output goes to System.out, which is flushed but left open; a file writer is
   * flushed and closed after proc, even when proc throws, and append=false replaces any existing
   * content.
   */
  def withWriter[A](file: String, append: Boolean)(proc: PrintWriter => A): A = {
    val writer = file match {
      case "-" => new PrintWriter(System.out)
      case _ => new PrintWriter(new BufferedWriter(new FileWriter(file, append)))
    }
    try {
      proc(writer)
    } finally {
      writer.flush()
      if (file != "-") writer.close
    }
  }

  def withRandomAccessReader[A](file: String)(proc: RandomAccessFile => A): A =
    withRandomAccessFile(file, "r")(proc)

  /**
   * Mode "w" means start from an empty file: an existing file is deleted and then reopened as
   * "rw". Other modes go straight to RandomAccessFile, and the file is closed after proc.
   */
  def withRandomAccessFile[A](file: String, mode: String)(proc: RandomAccessFile => A): A = {
    if (mode == "w") {
      deleteIfExists(file)
      withRandomAccessFile(file, "rw")(proc)
    } else {
      val f = new RandomAccessFile(file, mode)
      try proc(f) finally f.close()
    }
  }

  /**
   * Does a single read of at most maxSize chars and keeps only the count read; take with the -1
   * returned at end of input gives an empty string.
   */
  def file2string(file: String, maxSize: Int): String = {
    withReader(file) { rdr =>
      val arr = new Array[Char](maxSize)
      val readSize = rdr.read(arr)
      arr.take(readSize).mkString
    }
  }
  /**
   * Sizes the char buffer from the file's length in bytes, converted with toInt.
   */
  def file2string(file: String): String = file2string(file, new File(file).length.toInt)

  def file2lines(file: String): Array[String] = Util.accArr[String] { acc =>
    file2linesIter(file) { (l, lineNumber) => acc += l }
  }

  /**
   * Calls proc with each line, without its terminator, and its zero-based index in file order;
   * readLine returns null at the end, which Option turns into None to stop the loop.
   */
  def file2linesIter(file: String)(proc: (String, Int) => Any) {
    withReader(file) { r =>
      var l: Option[String] = Option(r.readLine())
      var i = 0
      while (l.nonEmpty) {
        proc(l.get, i)
        l = Option(r.readLine())
        i += 1
      }
    }
  }
  /**
   * Prints each element's toString on its own line, replacing any existing file.
   */
  def lines2file[A](lines: Array[A], file: String) {
    withWriter(file, false) { writer => lines foreach { writer.println(_) } }
  }

  /**
   * Same as lines2file, but adds the lines after the existing content.
   */
  def lines2fileAppend[A](lines: Array[A], file: String) {
    withWriter(file, true) { writer => lines foreach { writer.println(_) } }
  }

  /**
   * Writes s unchanged with no newline added, replacing the file.
   */
  def string2file(s: String, file: String) {
    withWriter(file, false) { _.print(s) }
  }

  /**
   * The nested finally closes fos even when closing bos throws.
   */
  def bytes2file(bytes: Array[Byte], file: String) {
    val f = new File(file)
    val fos = new FileOutputStream(f)
    val bos = new BufferedOutputStream(fos)
    try {
      bos.write(bytes)
      bos.flush()
    } finally {
      try bos.close() finally fos.close()
    }
  }

  def toStream(fileOrUrl: String): InputStream = {
    val is = fileOrUrl match {
      case _ if fileOrUrl.startsWith("http://") || fileOrUrl.startsWith("https://") => new URL(fileOrUrl).openStream
      case _ => new FileInputStream(fileOrUrl)
    }
    new BufferedInputStream(is)
  }

  /**
   * Decodes with the platform default charset in chunks of 0x2000 (8192) chars, then closes the
   * reader and with it the stream.
   */
  def inputStream2string(is: InputStream): String = Util.withStrBuilder { sb =>
    val buf = new Array[Char](0x2000)
    val isr = new InputStreamReader(is)
    var n = isr.read(buf)
    while (n > 0) {
      sb.appendAll(buf, 0, n)
      n = isr.read(buf)
    }
    isr.close()
  }

  /**
   * Little-endian, with bLo as the low byte and each byte made unsigned first: bLo=0x34, bHi=0x12
   * gives 0x34 + 0x12*0x100 = 0x1234, and bLo=-1 counts as 255.
   */
  def bytes2short(bLo: Byte, bHi: Byte): Short = {
    def unsign(b: Byte): Int = if (b < 0) b + 0x100 else b.toInt
    (unsign(bLo) + unsign(bHi) * 0x100).toShort
  }
  /**
   * Clamps to the Short range before converting, so 40000f gives 32767 and -40000f gives -32768.
   */
  def float2short(f: Float): Short = {
    f.max(Short.MinValue).min(Short.MaxValue).toShort
  }
  /**
   * Inverse of bytes2short, returning (low, high): 0x1234 gives (0x34, 0x12).
   */
  def short2bytes(s: Short): (Byte, Byte) =
    ((s & 0xff).toByte, (s >> 8).toByte)

  /**
   * Compares canonical paths, so "a/../b" and "b" match.
   */
  def isSameName(a: File, b: File): Boolean =
    (a.getCanonicalFile.compareTo(b.getCanonicalFile) == 0)
  def isSameName(a: String, b: String): Boolean =
    isSameName(new File(a), new File(b))

  /**
   * Copying a file onto itself is refused, since opening the destination for output would truncate
   * the source first. Copies the channel contents from offset 0 up to the source size and closes
   * both channels.
   */
  def copy(src: String, dst: String) {
    val srcFile = new File(src)
    val dstFile = new File(dst)
    require(!isSameName(srcFile, dstFile), "same file")
    val srcCh = new FileInputStream(srcFile).getChannel()
    try {
      val dstCh = new FileOutputStream(dstFile).getChannel()
      try {
        srcCh transferTo (0, srcCh.size(), dstCh)
      } finally dstCh.close()
    } finally srcCh.close()
  }

  /**
   * A cancelled dialog throws before proc is called.
   */
  def withByDialog[A](title: String, mode: String)(proc: String => A): A =
    proc(selectByDialog(title, mode))

  /**
   * mode picks the dialog and check: "r" open file, "rd" existing directory, "w" save file, "wd"
   * directory that is not a regular file, "c" save name that must not exist yet, "cd" directory
   * that must not exist yet. Cancel throws AssertionError("abort"), a failed check
   * IllegalArgumentException from require, and so does an unknown mode. Backslashes in the result
   * become "/".
   */
  def selectByDialog(title: String, mode: String, verbose: Boolean = false): String = {
    val fileOrDir = mode match {
      case "r" => {
        val od = new OpenDialog(title, "")
        val name = Option(od.getFileName) getOrElse { throw new AssertionError("abort") }
        od.getDirectory() + name
      }
      case "rd" => {
        val dir = Option(new DirectoryChooser(title).getDirectory) getOrElse { throw new AssertionError("abort") }
        require(isExist(dir), "not exist")
        require(isDir(dir), "not directory")
        dir
      }
      case "w" => {
        val sd = new SaveDialog(title, "", "")
        val name = Option(sd.getFileName) getOrElse { throw new AssertionError("abort") }
        sd.getDirectory() + name
      }
      case "wd" => {
        val dir = Option(new DirectoryChooser(title).getDirectory()) getOrElse { throw new AssertionError("abort") }
        require(!isNormalFile(dir), "normal file")
        dir
      }
      case "c" => {
        // Reuses the "w" dialog, so the existence check runs on the path already converted to
        // forward slashes.
        val filename = selectByDialog(title, "w")
        require(!new File(filename).exists(), "file already existed")
        filename
      }
      case "cd" => {
        val dir = Option(new DirectoryChooser(title).getDirectory()) getOrElse { throw new AssertionError("abort") }
        require(!isExist(dir), "already exist")
        dir
      }
      case _ => throw new IllegalArgumentException("unknown mode")
    }
    val result = fileOrDir.replace("\\", "/")
    if (verbose) println("%s: [%s => %s]".format(title, fileOrDir, result))
    result
  }

  def selectByDialogAndReadlines(title: String): Array[String] =
    file2lines(selectByDialog(title, "r"))

  /**
   * Titles are numbered from 1, as "Pick (1)", "Pick (2)". The selection whose dialog or check
   * threw is not added, and since any Throwable ends the loop, the result may be empty.
   */
  def selectByDialogMultiple(title: String, mode: String): Array[String] = Util.accArr[String] { acc =>
    // keeps asking until a dialog is cancelled or fails
    try {
      Stream.from(1) foreach { i =>
        acc += selectByDialog("%s (%s)".format(title, i), mode)
      }
    } catch {
      case _: Throwable => {}
    }
  }

  def isNormalFile(filename: String): Boolean = { val f = new File(filename); f.isFile }
  def isDir(dirname: String): Boolean = { val f = new File(dirname); f.isDirectory }
  def isExist(filename: String): Boolean = { val f = new File(filename); f.exists }
  def deleteIfExists(filename: String) {
    val f = new File(filename)
    if (f.exists) f.delete()
  }
  /**
   * Creates only the last path component, so a missing parent makes the second require fail; an
   * existing directory is left alone and an existing regular file of that name is rejected.
   */
  def mkDir(dirname: String) {
    val dir = new File(dirname)
    if (!dir.isDirectory) {
      require(!dir.isFile, "file already existed: " + dirname)
      val result = dir.mkdir()
      require(result, "mkdir failed: " + dirname)
    }
  }

  /**
   * Splits after the last "/" or "\\", keeping the separator with the directory: "a\\b/c.txt"
   * gives ("a\\b/", "c.txt"), and a name with no separator gives ("", name). Only the search uses
   * the normalized string.
   */
  private def splitDir(filename: String): (String, String) = {
    val idx = filename.replace("\\", "/").lastIndexOf("/") + 1
    (filename.substring(0, idx), filename.substring(idx))
  }

  /**
   * An empty dir yields the separator followed by filename.
   */
  def joinDir(dir: String, filename: String): String = {
    dir + (if (dir.endsWith(FileSep)) "" else FileSep) + filename
  }

  /**
   * The extension keeps its dot and starts at the last dot: "x/a.tar.gz" gives ("x/", "a.tar",
   * ".gz"). A leading dot as in ".bashrc", or no dot at all, gives an empty extension.
   */
  private def splitDirAndExt(filename: String): (String, String, String) = {
    val (dir, postDir) = splitDir(filename)
    val loc = postDir.lastIndexOf(".")
    val (base, ext) = {
      if (loc == -1 || loc == 0) (postDir, "")
      else (postDir.substring(0, loc), postDir.substring(loc))
    }
    (dir, base, ext)
  }

  def joinDirAndExt(dir: String, base: String, ext: String): String = {
    joinDir(dir, base + ext)
  }

  /**
   * Upper-cases a drive letter, so "c:\\x" and "C:\\x" yield the same string.
   */
  def toAbs(s: String): String = {
    val res = (new File(s)).getAbsolutePath()
    //for windows
    if (res.size >= 2 && res(0).isLetter && res(1) == ':') res(0).toUpper + res.drop(1)
    else res
  }

  /**
   * createTempFile makes the empty file before proc sees its absolute path; the file is deleted
   * after proc returns, and proc's result is passed through.
   */
  def withTmpFile[A](prefix: String, postfix: String)(proc: String => A): A = {
    val tmpFile = File.createTempFile(prefix, postfix)
    val ret = proc(tmpFile.getAbsolutePath())
    tmpFile.delete()
    ret
  }

  /**
   * Creates an empty temp file and returns its absolute path; nothing here deletes it.
   */
  def mkTmpFile(prefix: String, postfix: String): String =
    withTmpFileNonDelete(prefix, postfix) { x => x }
  def withTmpFileNonDelete[A](prefix: String, postfix: String)(proc: String => A): A = {
    val tmpFile = File.createTempFile(prefix, postfix)
    proc(tmpFile.getAbsolutePath())
  }

  /**
   * One temp file per suffix, in order, so the path array lines up with suffixs; deleteOnExit
   * deletes them right after proc returns, not at JVM exit.
   */
  def withMultipleTmpFile[A](prefix: String, suffixs: Array[String], deleteOnExit: Boolean = true)(proc: Array[String] => A): A = {
    val tmpFiles = suffixs map { File.createTempFile(prefix, _) }
    val ret = proc(tmpFiles map { _.getAbsolutePath() })
    if (deleteOnExit) tmpFiles foreach { _.delete() }
    ret
  }

  /**
   * Joins prefix, "-", the current time in milliseconds and a random UUID with no separator
   * between the last two, then "." and postfix unless postfix is empty. Nothing is created on
   * disk.
   */
  def mkUniqFilename(prefix: String, postfix: String): String = {
    val base = prefix + "-" + (new Date).getTime + UUID.randomUUID
    if (!postfix.isEmpty) base + "." + postfix
    else base
  }

  /**
   * Only builds a path in the JVM temp directory; the file is not created.
   */
  def mkTmpFilenameNonExist(prefix: String, postfix: String = ""): String = {
    val tmpDir = Option(System.getProperty("java.io.tmpdir")) getOrElse {
      throw new IllegalArgumentException("java.io.tmpdir must be non null")
    }
    tmpDir + FileSep + mkUniqFilename(prefix, postfix)
  }

  /**
   * A regular file is read as a list of paths; anything else is listed as a directory, which gives
   * an empty array if it is not one.
   */
  def getFilesFromCmdLineArg(s: String): Array[String] = {
    if (isNormalFile(s)) file2files(s)
    else dir2files(s)
  }

  /**
   * Each line is trimmed, and blank lines and lines starting with "#" are dropped.
   */
  def file2files(filename: String): Array[String] = {
    file2lines(filename) map { _.trim() } filter { l => !l.isEmpty && l(0) != '#' }
  }

  /**
   * Lists every entry, directories included, as absolute paths sorted as strings.
   */
  def dir2files(dir: String): Array[String] = {
    (filesInSameDir(dir, _ => true) map { f =>
      toAbs(joinDir(dir, f))
    }).sorted
  }

  def dir2filesNonAbs(dir: String): Array[String] = {
    (filesInSameDir(dir, _ => true) map { f =>
      joinDir(dir, f)
    }).sorted
  }

  /**
   * Breadth-first walk: each directory's sorted entries are added as one block and its
   * subdirectories are queued, so the result holds directories as well as files.
   */
  def dir2filesRecursive(dir: String): Array[String] = Util.accArr[String] { acc =>
    val que = new Queue[String]
    que += dir
    while (!que.isEmpty) {
      val head = que.dequeue()
      val filesInHead = dir2files(head)
      acc ++= filesInHead
      que ++= filesInHead filter { isDir }
    }
  }

  /**
   * Returns bare entry names without the directory; listFiles gives null when dir is not a
   * readable directory, which becomes an empty array.
   */
  def filesInSameDir(dir: String, matchp: String => Boolean): Array[String] = {
    object cbFilter extends FilenameFilter {
      def accept(d: File, name: String): Boolean = matchp(name)
    }
    Option(new File(dir).listFiles(cbFilter)) match {
      case Some(files) => files map { _.getName }
      case None => Array[String]()
    }
  }

  /**
   * Path parts are computed lazily on first use; methods ending in "_" return a Name where their
   * plain twin returns a String.
   */
  case class Name(given: String) {

    /**
     * Name("/a/b.txt") has dir "/a/", basename "b" and ext ".txt".
     */
    lazy val (dir, basename, ext) = splitDirAndExt(given)

    lazy val dir_ = new Name(dir)
    lazy val basename_ = new Name(basename)
    lazy val ext_ = new Name(ext)

    lazy val withoutDir = basename + ext
    lazy val withoutDir_ = new Name(withoutDir)

    lazy val withoutExt = dir + basename
    lazy val withoutExt_ = new Name(withoutExt)

    /**
     * For dir "/a/b/" this is ("", "a", "b"), as split drops the trailing empty piece.
     */
    lazy val dirs = dir.replace("\\", "/").split("/")
    lazy val dirs_ = for (d <- dirs) yield new Name(d)

    lazy val abs = toAbs(given)
    lazy val abs_ = new Name(abs)

    /**
     * Resolved against the file system on first use and cached; most I/O methods below use this
     * path.
     */
    lazy val canonical = javaFile.getCanonicalPath()
    lazy val canonical_ = new Name(canonical)

    lazy val javaFile = new File(given)

    def isSame(otherName: Name): Boolean = this.canonical == otherName.canonical

    def isNormalFile: Boolean = javaFile.isFile
    def isDir: Boolean = javaFile.isDirectory
    def isExist: Boolean = javaFile.exists

    /**
     * One trailing separator is allowed because getAbsolutePath drops it: "/tmp/" (5 chars)
     * against "/tmp" (4) counts as absolute.
     */
    def isAbs: Boolean = {
      if (!given.endsWith("/") && !given.endsWith("\\")) given.size == abs.size
      else given.size - 1 == abs.size
    }

    /**
     * Name("a/b.txt").swapDir("/x") gives "/x" plus separator plus "b.txt".
     */
    def swapDir(newDir: String): String = {
      newDir + (if (newDir.endsWith(FileSep)) "" else FileSep) + withoutDir
    }
    def swapDir_(newDir: String): Name = new Name(swapDir(newDir))
    /**
     * Uses only the directory part of newDir, so a Name for "/x/y" contributes "/x/".
     */
    def swapDir(newDir: Name): String = swapDir(newDir.dir)
    def swapDir_(newDir: Name): Name = new Name(swapDir(newDir))

    /**
     * Strips every trailing "/" or "\\": "d//" becomes "d".
     */
    private def removeTailSeparator(s: String): String =
      if (s.endsWith("/") || s.endsWith("\\")) removeTailSeparator(s.init)
      else s

    /**
     * An empty name stays empty instead of becoming a bare separator.
     */
    def toDir: String =
      if (given.size != 0 && !given.endsWith(FileSep)) given + FileSep else given
    def toDir_ : Name = new Name(toDir)

    /**
     * Name("/d/").addAsChild("x/y.txt") gives "/d" plus separator plus "y.txt", as only the
     * child's last component is kept.
     */
    def addAsChild(child: String): String = removeTailSeparator(given) + FileSep + new Name(child).withoutDir
    def addAsChild_(child: String): Name = new Name(addAsChild(child))
    def addAsChild(child: Name): String = addAsChild(child.withoutDir)
    def addAsChild_(child: Name): Name = new Name(addAsChild(child))

    /**
     * Inserts s before the extension: "a/b.txt" with "_1" gives "a/b_1.txt"; the Name overload
     * inserts the other name's base name and extension.
     */
    def addToBasename(s: String): String = dir + basename + s + ext
    def addToBasename_(s: String): Name = new Name(addToBasename(s))
    def addToBasename(n: Name): String = addToBasename(n.withoutDir)
    def addToBasename_(n: Name): Name = new Name(addToBasename(n))

    /**
     * "a/b.txt" with "x" gives "a/xb.txt"; the Name overload uses only the other name's base name.
     */
    def prependToBasename(s: String): String = dir + s + basename + ext
    def prependToBasename_(s: String): Name = new Name(prependToBasename(s))
    def prependToBasename(n: Name): String = prependToBasename(n.basename)
    def prependToBasename_(n: Name): Name = new Name(prependToBasename(n))

    def swapBase(newBase: String): String = dir + newBase + ext
    def swapBase_(newBase: String): Name = new Name(swapBase(newBase))
    def swapBase(newBase: Name): String = swapBase(newBase.basename)
    def swapBase_(newBase: Name): Name = new Name(swapBase(newBase))

    /**
     * newExt must carry its own dot, as ext does: "a/b.txt" with ".png" gives "a/b.png".
     */
    def swapExt(newExt: String): String = dir + basename + newExt
    def swapExt_(newExt: String): Name = new Name(swapExt(newExt))
    def swapExt(newExt: Name): String = swapExt(newExt.ext)
    def swapExt_(newExt: Name): Name = new Name(swapExt(newExt))

    /**
     * Keeps only the directory: "a/b.txt" with "c.png" gives "a/c.png".
     */
    def swapBaseAndExt(newBaseAndExt: String): String = dir + newBaseAndExt
    def swapBaseAndExt_(newBaseAndExt: String): Name = new Name(swapBaseAndExt(newBaseAndExt))
    def swapBaseAndExt(newBaseAndExt: Name): String = swapBaseAndExt(newBaseAndExt.withoutDir)
    def swapBaseAndExt_(newBaseAndExt: Name): Name = new Name(swapBaseAndExt(newBaseAndExt))

    def fileSize: Long = javaFile.length()
    def mkDir() = UtilFile.mkDir(given)
    def deleteIfExists = UtilFile.deleteIfExists(canonical)

    def getChild: Array[String] = UtilFile.dir2files(given)
    def getChild_ : Array[Name] = getChild map { c => new Name(c) }

    def getChildRecursive: Array[String] = UtilFile.dir2filesRecursive(given)
    def getChildRecursive_ : Array[Name] = getChildRecursive map { c => new Name(c) }

    def equalsTo(other: String): Boolean = equalsTo_(new Name(other))
    /**
     * Resolves both canonical paths on each call rather than using the cached values.
     */
    def equalsTo_(other: Name): Boolean = this.javaFile.getCanonicalPath == other.javaFile.getCanonicalPath

    def readLines: Array[String] = UtilFile.file2lines(canonical)
    def readLinesIter(proc: (String, Int) => Any) = UtilFile.file2linesIter(canonical)(proc)

    def readString: String = UtilFile.file2string(canonical)
    def readString(maxSize: Int): String = UtilFile.file2string(canonical, maxSize)
    def writeLines[A](lines: Array[A]): Unit = UtilFile.lines2file(lines, canonical)
    def writeLinesAppend[A](lines: Array[A]): Unit = UtilFile.lines2fileAppend(lines, canonical)
    def writeString(s: String): Unit = UtilFile.string2file(s, canonical)
    def writeBytes(bytes: Array[Byte]): Unit = UtilFile.bytes2file(bytes, canonical)

    def toStream: InputStream = UtilFile.toStream(canonical)
    def withReader[A](proc: BufferedReader => A): A =
      UtilFile.withReader(canonical)(proc)

    def withWriter[A](append: Boolean)(proc: PrintWriter => A): A =
      UtilFile.withWriter(canonical, append)(proc)

    def withRandomAccessReader[A](proc: RandomAccessFile => A): A =
      UtilFile.withRandomAccessReader(canonical)(proc)

    def withRandomAccessFile[A](mode: String)(proc: RandomAccessFile => A): A =
      UtilFile.withRandomAccessFile(canonical, mode)(proc)

    def copyTo(dst: String) = UtilFile.copy(canonical, dst)
    def copyTo(dst: Name) = UtilFile.copy(canonical, dst.canonical)
    def copyFrom(src: String) = UtilFile.copy(src, canonical)
    def copyFrom(src: Name) = UtilFile.copy(src.canonical, canonical)
    /**
     * The Boolean from File.renameTo is dropped, so the caller cannot tell whether the rename
     * happened; this Name still holds the old path.
     */
    def renameTo(dst: Name): Unit = {
      this.javaFile renameTo dst.javaFile
    }
    def renameTo(dst: String): Unit = this.renameTo(new Name(dst))

    def readAsFileLines: Array[String] = UtilFile.file2files(given)
    def readAsFileLines_ : Array[Name] = readAsFileLines map { l => new Name(l) }

    /**
     * Walks the whole tree below given, deletes each regular file whose base name starts with
     * "._", and returns the deleted paths as the listing gave them.
     */
    def removeDotUnderbarFiles: Array[String] = {
      getChildRecursive_ filter { f =>
        f.isNormalFile && f.basename.startsWith("._")
      } map { f =>
        f.deleteIfExists
        f.given
      }
    }
    def removeDotUnderbarFiles_ : Array[Name] = removeDotUnderbarFiles map { s => new Name(s) }
  }
  /**
   * Each factory runs the string-based helper of the same name and wraps the resulting path in a
   * Name.
   */
  object Name {
    def selectByDialog(title: String, mode: String, verbose: Boolean = false): Name =
      new Name(UtilFile.selectByDialog(title, mode, verbose))
    def withByDialog[A](title: String, mode: String)(proc: Name => A): A =
      UtilFile.withByDialog(title, mode) { filename => proc(new Name(filename)) }
    def withTmpFile[A](prefix: String, postfix: String)(proc: Name => A): A =
      UtilFile.withTmpFile(prefix, postfix) { filename => proc(new Name(filename)) }
    def mkTmpFile(prefix: String, postfix: String): Name =
      new Name(UtilFile.mkTmpFile(prefix, postfix))
    def withTmpFileNonDelete[A](prefix: String, postfix: String)(proc: Name => A): A =
      UtilFile.withTmpFileNonDelete(prefix, postfix) { filename => proc(new Name(filename)) }
    def withMultipleTmpFile[A](prefix: String, suffixs: Array[String], deleteOnExit: Boolean = true)(proc: Array[Name] => A): A =
      UtilFile.withMultipleTmpFile(prefix, suffixs, deleteOnExit) { filenames =>
        proc(filenames map { f => new Name(f) })
      }
    def mkUniqFilename(prefix: String, postfix: String): Name =
      new Name(UtilFile.mkUniqFilename(prefix, postfix))
    def mkTmpFilenameNonExist(prefix: String, postfix: String = ""): Name =
      new Name(UtilFile.mkTmpFilenameNonExist(prefix, postfix))
  }
}
