package welnovio.util;

import java.util.Stack;

/**
 * Names still to be worked through; the last one pushed comes first.
 */
public class Queue extends Stack {

} // class Queue
