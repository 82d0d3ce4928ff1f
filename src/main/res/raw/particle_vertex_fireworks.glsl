uniform mat4 mvp;
uniform vec3 pos;
uniform vec3 posD;
uniform float t;
attribute vec4 posAttrib;
attribute vec2 texCoordAttrib;
varying vec2 texCoord;

void main() {
    float f = 1.0 - (1.0 - t) * (1.0 - t);
    texCoord = texCoordAttrib;
    gl_Position = mvp * (posAttrib + vec4(pos + posD * f, 0.0));
}
