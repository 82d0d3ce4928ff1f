uniform mat4 mvp;
uniform vec3 pos;
uniform vec3 posD;
uniform float t;
attribute vec4 posAttrib;
attribute vec2 texCoordAttrib;
varying vec2 texCoord;

void main() {
    float f = sin(t * 1.5707963);
    texCoord = texCoordAttrib;
    gl_Position = mvp * (posAttrib + vec4(pos + posD * f, 0.0));
}
