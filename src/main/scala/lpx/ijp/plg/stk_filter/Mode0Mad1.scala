/*
 * IntNorm named mode0mad1, mixing in Mode0Base and Mad1Base; defines nothing itself.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

class Mode0Mad1(rect: Option[Rectangle] = None)
  extends IntNorm(rect,"mode0mad1") with Mode0Base
  with Mad1Base {
}
