/*
 * Finds one left-to-right path through a slice image with TrellisBase and returns it as a Path.
 * For vertical paths it rotates the slice left, solves it horizontally, and maps the result back
 * with toVert.
 */
package lpx.ijp.plg.shortest_path

import ij.process.ImageProcessor

private[plg] final class Extractor(
        maxMove: Int,
        alongHoriz: Boolean,
        isTorus: Boolean) {

    /**
     * The normalizer mixed in decides how the predecessor window is treated at the top and bottom
     * rows. It either drops out-of-range rows or wraps them around.
     */
    private[this] def getPath(ipTgt: ImageProcessor): Path = if (!isTorus)
        (new TrellisBase(ipTgt, maxMove) with RectangleNormalizer).getPath
    else
        (new TrellisBase(ipTgt, maxMove) with TorusNormalizer).getPath

    def procSli(ip: ImageProcessor) = if (alongHoriz)
        getPath(ip)
    else
        // rotateLeft turns columns into rows, so the horizontal solver runs on them. toVert then
        // converts the rotated row indices back to original column indices.
        getPath(ip.rotateLeft).toVert
}
