/*
 * Plugin that asks for a pre-step, the number of slices to add and a post-step, then builds an
 * Interpolater from the chosen symbols.
 */
package lpx.ijp.plg.sli_interp

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val pre = arg(
    "pre", Seq('nop, 'edt))

  private val num = arg("numToAdd", 1)

  private val post = arg(
    "post", Seq('nop, 'fromDt))

  def config(argStr: String) = runWithGray { imp =>
    input(pre, num, post, sep0, overwrite)
    new Interpolater(num(),
      pre.getSym match { case 'nop => Nop case 'edt => Edt },
      post.getSym match { case 'nop => Nop case 'fromDt => FromDt }
    )
  }

}
