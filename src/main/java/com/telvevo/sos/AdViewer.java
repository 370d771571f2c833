package com.telvevo.sos;

// Only MainActivity's field names this type; the banner itself is added by GameView.
public class AdViewer {
}
