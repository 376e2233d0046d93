// Stand-in for the Tencent GDT banner listener (com.qq.e.ads.banner.c); a(int) is "no ad".
package com.qq.e.ads.banner;

public interface c {
    void a(int errorCode);

    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();
}
