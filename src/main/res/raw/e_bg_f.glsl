precision mediump float;
uniform sampler2D u_Texture;
uniform vec3 u_Color;
varying vec2 v_TexCoor;
varying vec2 v_TexCoor2;
void main() {
    vec4 sky = texture2D(u_Texture, v_TexCoor) * texture2D(u_Texture, fract(v_TexCoor2));
    gl_FragColor = vec4(sky.rgb * u_Color, 1.0);
}
