precision mediump float;
uniform sampler2D tex;
uniform float t;
varying vec2 texCoord;

void main() {
    vec4 color = texture2D(tex, texCoord);
    gl_FragColor = vec4(color.rgb, color.a * min(1.0, 2.0 * (1.0 - t)));
}
