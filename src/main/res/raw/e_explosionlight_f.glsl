precision mediump float;
uniform sampler2D u_Texture;
uniform vec3 u_Color;
uniform float a_Alpha;
varying vec2 v_TexCoor;
void main() {
    gl_FragColor = vec4(texture2D(u_Texture, v_TexCoor).rgb * u_Color * a_Alpha, 1.0);
}
