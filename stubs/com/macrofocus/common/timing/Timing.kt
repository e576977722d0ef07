// Stand-in for the outside com.macrofocus.common timing library, which can't be had here.
package com.macrofocus.common.timing

/** Timing settings for interaction; callers hand one in. */
interface Timing
