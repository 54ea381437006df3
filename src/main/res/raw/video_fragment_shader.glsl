// Converts a YUV 4:2:0 frame, one plane per texture, to RGB (BT.601).
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D uTextureY;
uniform sampler2D uTextureU;
uniform sampler2D uTextureV;

void main() {
    float y = texture2D(uTextureY, vTextureCoord).r;
    float u = texture2D(uTextureU, vTextureCoord).r - 0.5;
    float v = texture2D(uTextureV, vTextureCoord).r - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
