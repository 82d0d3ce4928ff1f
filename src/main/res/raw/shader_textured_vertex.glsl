uniform mat4 mvp;
attribute vec4 posAttrib;
attribute vec2 texCoordAttrib;
varying vec2 texCoord;

void main() {
    texCoord = texCoordAttrib;
    gl_Position = mvp * posAttrib;
}
