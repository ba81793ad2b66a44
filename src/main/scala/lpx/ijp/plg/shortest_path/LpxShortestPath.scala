import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.shortest_path.Ijp

/**
 * The plug-in class for the shortest_path processing. Its configuration is delegated to Ijp.
 */
final class LpxShortestPath extends LpxPlugIn {
  /**
   * The inferred result type follows Ijp.config and must still conform to LpxPlugIn's config.
   */
  override def config(argStr: String) = Ijp.config(argStr);
}
