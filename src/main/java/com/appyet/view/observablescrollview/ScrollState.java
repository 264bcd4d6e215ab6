package com.appyet.view.observablescrollview;

/** The direction of a finished drag: UP when the finger moved up (the content scrolled on). */
public enum ScrollState
{
   STOP, UP, DOWN
}
