uniform mat4 u_MVPMatrix;
uniform vec3 u_PositionInitial;
uniform float a_Size;
attribute vec2 a_Position;
attribute vec2 a_TexCoor;
varying vec2 v_TexCoor;
void main() {
    v_TexCoor = a_TexCoor;
    gl_Position = u_MVPMatrix * vec4(u_PositionInitial + vec3(a_Position * a_Size, 0.0), 1.0);
}
