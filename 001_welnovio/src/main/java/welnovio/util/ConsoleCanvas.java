package welnovio.util;

import java.awt.Canvas;

//---------------------------------------------------------------------

public class ConsoleCanvas extends Canvas
  {
  }
//---------------------------------------------------------------------
