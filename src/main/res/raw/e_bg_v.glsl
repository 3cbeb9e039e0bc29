uniform mat4 u_MVPMatrix;
uniform float u_Offset;
attribute vec2 a_Position;
attribute vec2 a_TexCoor;
attribute vec2 a_TexCoor2;
varying vec2 v_TexCoor;
varying vec2 v_TexCoor2;
void main() {
    v_TexCoor = a_TexCoor;
    v_TexCoor2 = a_TexCoor2 + vec2(u_Offset, 0.0);
    gl_Position = u_MVPMatrix * vec4(a_Position, 0.0, 1.0);
}
