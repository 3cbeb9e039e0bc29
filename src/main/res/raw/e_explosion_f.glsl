precision mediump float;
uniform sampler2D u_Texture;
uniform vec3 u_Color;
varying float v_Light;
void main() {
    gl_FragColor = vec4(texture2D(u_Texture, gl_PointCoord).rgb * u_Color * v_Light, 1.0);
}
