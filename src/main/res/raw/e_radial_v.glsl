uniform mat4 u_MVPMatrix;
uniform mat4 u_MMatrix;
uniform float u_HeightOfNearPlane;
uniform float u_CurvedTime;
uniform float u_Freq;
uniform vec3 u_PositionInitial;
attribute vec3 a_Velocity;
attribute float a_Offset;
attribute float a_Size;
varying float v_Light;
void main() {
    vec3 velocity = (u_MMatrix * vec4(a_Velocity, 0.0)).xyz;
    vec3 position = u_PositionInitial + velocity * u_CurvedTime;
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
    gl_PointSize = a_Size * u_HeightOfNearPlane / gl_Position.w;
    v_Light = 0.6 + 0.4 * cos(u_Freq * a_Offset);
}
