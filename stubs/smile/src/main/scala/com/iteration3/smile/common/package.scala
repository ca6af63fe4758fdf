// Stand-in for the framework "Smile": a constraint already evaluated.
package com.iteration3.smile

package object common {
  type CheckedConstraint = Boolean
}
