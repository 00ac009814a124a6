#!/usr/bin/env python3
"""Stand-in for the Windows host commands that UDT runs: cmd, reg, wmic, route, ipconfig,
tasklist, ping (inside cmd), RunDll32.exe, nircmd.exe and the Citrix Receiver launcher.

Linked under bin/ by each command's name; the name it is called by picks the command. The
registry and the receiver's files live in the folder named by UDT_HOST (default: udt-host in the
system temp dir), seeded from registry.json beside this file on first use. Output is GBK, in the
words of a Chinese Windows. Hardware and network values come from this machine."""
import json
import os
import platform
import re
import shutil
import socket
import struct
import subprocess
import sys
import tempfile

HERE = os.path.dirname(os.path.realpath(__file__))
HOST = os.environ.get('UDT_HOST') or os.path.join(tempfile.gettempdir(), 'udt-host')
REG_FILE = os.path.join(HOST, 'registry.json')
ROOTS = {'HKLM': 'HKEY_LOCAL_MACHINE', 'HKCU': 'HKEY_CURRENT_USER', 'HKU': 'HKEY_USERS',
         'HKCR': 'HKEY_CLASSES_ROOT'}
NO_KEY = '错误: 系统找不到指定的注册表项或值。'
DONE = '操作成功完成。'


def out(text):
    sys.stdout.buffer.write(text.encode('gbk', 'replace'))


def err(text):
    sys.stderr.buffer.write(text.encode('gbk', 'replace'))


def rejoin(args):
    """Java splits a line at spaces before running it; an argument that holds a space was
    grouped on purpose (by a shell), so it keeps its quotes."""
    return ' '.join('"%s"' % a if ' ' in a and '"' not in a else a for a in args)


def win_split(line):
    """Splits a command line as Windows does: spaces separate, double quotes group."""
    words, word, quoted, has = [], '', False, False
    for c in line:
        if c == '"':
            quoted, has = not quoted, True
        elif c in ' \t' and not quoted:
            if word or has:
                words.append(word)
            word, has = '', False
        else:
            word += c
    if word or has:
        words.append(word)
    return words


# ---------------------------------------------------------------- the registry

def seed():
    os.makedirs(HOST, exist_ok=True)
    with open(os.path.join(HERE, 'registry.json'), encoding='utf-8') as f:
        reg = json.loads(f.read().replace('<UDT_HOST>', HOST))
    try:
        with open('/sys/class/dmi/id/sys_vendor') as f:
            reg['HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\BIOS']['SystemManufacturer'] = ['REG_SZ', f.read().strip()]
    except OSError:
        pass
    # The receiver: wfcrun32.exe with a version resource, and the launcher that Java reaches by
    # splitting the install path at the space of "ICA Client".
    client = os.path.join(HOST, 'C:\\Citrix\\ICA Client\\wfcrun32.exe')
    ms, ls = (4 << 16) | 9, (6000 << 16) | 5
    info = struct.pack('<HHH', 92, 52, 0) + 'VS_VERSION_INFO\0'.encode('utf-16-le') + b'\0\0'
    info += struct.pack('<13I', 0xFEEF04BD, 0x10000, ms, ls, ms, ls, 0x3F, 0, 0x40004, 1, 0, 0, 0)
    with open(client, 'wb') as f:
        f.write(b'MZ' + b'\0' * 62 + info)
    link = os.path.join(HOST, 'wfcrun32.exe')
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(shutil.which('sleep'), link)
    launcher = os.path.join(HOST, 'C:\\Citrix\\ICA')
    with open(launcher, 'w') as f:
        f.write('#!/bin/sh\nnohup "%s/wfcrun32.exe" 86400 >/dev/null 2>&1 &\n' % HOST)
    os.chmod(launcher, 0o755)
    save(reg)
    return reg


def load():
    if not os.path.exists(REG_FILE):
        return seed()
    with open(REG_FILE, encoding='utf-8') as f:
        return json.load(f)


def save(reg):
    with open(REG_FILE, 'w', encoding='utf-8') as f:
        json.dump(reg, f, ensure_ascii=False, indent=1)


def canon(key):
    key = key.strip().rstrip('\\')
    root, _, rest = key.partition('\\')
    root = ROOTS.get(root.upper(), root.upper())
    return root + ('\\' + rest if rest else '')


def find(reg, key):
    """The stored spelling of key, or None; a key exists when it or a key below it is stored."""
    low = key.lower()
    for k in reg:
        if k.lower() == low:
            return k
    for k in reg:
        if k.lower().startswith(low + '\\'):
            return k[:len(key)]
    return key if '\\' not in key and key in ROOTS.values() else None


def subkeys(reg, key):
    low, names = key.lower() + '\\', {}
    for k in reg:
        if k.lower().startswith(low):
            name = k[len(low):].split('\\')[0]
            names.setdefault(name.lower(), name)
    return [key + '\\' + names[n] for n in sorted(names)]


def value_line(name, typ, data):
    if typ == 'REG_DWORD':
        data = '0x%x' % int(data)
    return '    %s    %s    %s\n' % (name, typ, data)


def reg_query(reg, args):
    key = find(reg, canon(args[0]))
    opts = [a.lower() for a in args[1:]]
    name = option(args, '/v')
    if key is None:
        err(NO_KEY + '\n')
        return 1
    values = reg.get(key, {})
    if name is not None:
        match = [n for n in values if n.lower() == name.lower()]
        if not match:
            err(NO_KEY + '\n')
            return 1
        out('\n%s\n%s\n' % (key, value_line(match[0], *values[match[0]])))
        return 0
    if '/s' in opts:
        keys, todo = [], [key]
        while todo:
            k = todo.pop(0)
            keys.append(k)
            todo[0:0] = subkeys(reg, k)
        for k in keys:
            out('\n%s\n' % k + ''.join(value_line(n, *v) for n, v in reg.get(k, {}).items()))
        out('\n搜索结束: 找到 %d 匹配。\n' % len(keys))
        return 0
    text = '\n%s\n' % key + ''.join(value_line(n, *v) for n, v in values.items()) + '\n'
    out(text + ''.join(s + '\n' for s in subkeys(reg, key)))
    return 0


def option(args, flag, default=None):
    low = [a.lower() for a in args]
    return args[low.index(flag) + 1] if flag in low and low.index(flag) + 1 < len(args) else default


def delete_tree(reg, key):
    low = key.lower()
    for k in [k for k in reg if k.lower() == low or k.lower().startswith(low + '\\')]:
        del reg[k]
    parent = key.rsplit('\\', 1)[0]
    if '\\' in parent:
        reg.setdefault(find(reg, parent) or parent, {})


def reg_main(args):
    if len(args) < 2:
        err('错误: 无效语法。\n')
        return 1
    reg, op, key = load(), args[0].lower(), canon(args[1])
    if op == 'query':
        return reg_query(reg, args[1:])
    if op == 'add':
        stored = find(reg, key) or key
        values = reg.setdefault(stored, {})
        name, typ, data = option(args, '/v', ''), option(args, '/t', 'REG_SZ').upper(), option(args, '/d', '')
        if '/v' in [a.lower() for a in args]:
            values[name] = [typ, int(data, 0) if typ == 'REG_DWORD' else data]
    elif op == 'delete':
        stored = find(reg, key)
        if stored is None:
            err(NO_KEY + '\n')
            return 1
        name = option(args, '/v')
        if name is not None:
            reg.get(stored, {}).pop(name, None)
        else:
            delete_tree(reg, stored)
    else:
        err('错误: 无效语法。\n')
        return 1
    save(reg)
    out(DONE + '\n')
    return 0


def nircmd_main(args):
    if len(args) >= 2 and args[0].lower() == 'regdelkey':
        reg = load()
        stored = find(reg, canon(args[1]))
        if stored:
            delete_tree(reg, stored)
            save(reg)
    return 0


# ---------------------------------------------------------------- this machine

def read(path, default=''):
    try:
        with open(path) as f:
            return f.read()
    except OSError:
        return default


def default_route():
    for line in read('/proc/net/route').splitlines()[1:]:
        f = line.split()
        if f[1] == '00000000' and f[2] != '00000000':
            return f[0], socket.inet_ntoa(struct.pack('<I', int(f[2], 16)))
    return None, None


def iface_ip(iface):
    import fcntl
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    try:
        packed = fcntl.ioctl(s.fileno(), 0x8915, struct.pack('256s', iface[:15].encode()))
        mask = fcntl.ioctl(s.fileno(), 0x891b, struct.pack('256s', iface[:15].encode()))
        return socket.inet_ntoa(packed[20:24]), socket.inet_ntoa(mask[20:24])
    finally:
        s.close()


def wmic_main(args):
    words = [a.lower() for a in args]
    if words[:1] == ['path']:
        words = words[1:]
    rows = {
        ('os', 'caption'): lambda: [re.search(r'PRETTY_NAME="?([^"\n]*)', read('/etc/os-release')).group(1)],
        ('os', 'osarchitecture'): lambda: ['64 位' if platform.machine().endswith('64') else '32 位'],
        ('os', 'csname'): lambda: [socket.gethostname()],
        ('cpu', 'name'): lambda: [re.search(r'model name\s*:\s*(.*)', read('/proc/cpuinfo')).group(1)],
        ('memorychip', 'capacity'): lambda: [str(int(re.search(r'MemTotal:\s*(\d+)', read('/proc/meminfo')).group(1)) * 1024)],
        ('diskdrive', 'size'): disks,
        ('win32_videocontroller', 'caption'): displays,
    }
    key = (words[0], words[-1]) if words else None
    if key not in rows:
        err('无效的别名动词。\n')
        return 1
    out(args[-1] + '\n' + ''.join(v + '\n' for v in rows[key]()))
    return 0


def disks():
    sizes = [str(int(read('/sys/block/%s/size' % d, '0')) * 512) for d in sorted(os.listdir('/sys/block'))
             if re.match(r'(sd|vd|hd|xvd|nvme\d+n)\w*$', d) and os.path.exists('/sys/block/%s/device' % d)]
    if not sizes:
        st = os.statvfs('/')
        sizes = [str(st.f_blocks * st.f_frsize)]
    return sizes


def displays():
    names = [read('/sys/class/drm/%s/device/label' % c).strip() or c for c in sorted(os.listdir('/sys/class/drm'))
             if re.match(r'card\d+$', c)] if os.path.isdir('/sys/class/drm') else []
    names += [line.split(None, 1)[1] for line in read('/proc/fb').splitlines() if ' ' in line]
    return names or ['标准 VGA 图形适配器']


def route_main(args):
    iface, gateway = default_route()
    out('===========================================================================\n'
        'IPv4 路由表\n===========================================================================\n活动路由:\n'
        '网络目标        网络掩码          网关       接口   跃点数\n')
    if gateway:
        out('          0.0.0.0          0.0.0.0    %15s %15s     25\n' % (gateway, iface_ip(iface)[0]))
    out('===========================================================================\n')
    return 0


def ipconfig_main(args):
    iface, gateway = default_route()
    dns = re.findall(r'^nameserver\s+(\S+)', read('/etc/resolv.conf'), re.M) or ['']
    out('\nWindows IP 配置\n\n   主机名  . . . . . . . . . . . . . : %s\n' % socket.gethostname())
    if iface:
        ip, mask = iface_ip(iface)
        out('\n以太网适配器 %s:\n\n' % iface +
            '   IPv4 地址 . . . . . . . . . . . . : %s(首选)\n' % ip +
            '   子网掩码  . . . . . . . . . . . . : %s\n' % mask +
            '   默认网关. . . . . . . . . . . . . : %s\n' % gateway +
            '   DNS 服务器  . . . . . . . . . . . : %s\n' % dns[0] +
            ''.join('                                       %s\n' % d for d in dns[1:]) +
            '   TCPIP 上的 NetBIOS  . . . . . . . : 已启用\n')
    return 0


def tasklist_main(args):
    out('\n映像名称                       PID 会话名              会话#       内存使用\n'
        '========================= ======== ================ =========== ============\n')
    for pid in sorted((p for p in os.listdir('/proc') if p.isdigit()), key=int):
        name = read('/proc/%s/comm' % pid).strip()
        if name:
            out('%-25s %8s Console                    1      1,024 K\n' % (name, pid))
    return 0


def ping_main(args):
    count, host, i = 4, None, 0
    while i < len(args):
        if args[i].lower() == '-n' and i + 1 < len(args):
            count, i = int(args[i + 1]), i + 2
            continue
        host, i = args[i], i + 1
    try:
        ip = socket.gethostbyname(host)
    except (OSError, TypeError):
        out('Ping 请求找不到主机 %s。请检查该名称，然后重试。\n' % host)
        return 1
    res = subprocess.run(['ping', '-n', '-c', str(count), '-i', '0.2', '-W', '1', ip],
                         capture_output=True, text=True)
    replies = {int(m.group(1)): (m.group(2), float(m.group(3))) for m in
               re.finditer(r'icmp_seq=(\d+) ttl=(\d+) time=([\d.]+)', res.stdout)}
    out('\n正在 Ping %s [%s] 具有 32 字节的数据:\n' % (host, ip))
    for seq in range(1, count + 1):
        if seq in replies:
            ttl, ms = replies[seq]
            t = '时间<1ms' if ms < 1 else '时间=%dms' % round(ms)
            out('来自 %s 的回复: 字节=32 %s TTL=%s\n' % (ip, t, ttl))
        else:
            out('请求超时。\n')
    got = len(replies)
    out('\n%s 的 Ping 统计信息:\n    数据包: 已发送 = %d，已接收 = %d，丢失 = %d (%d%% 丢失)，\n'
        % (ip, count, got, count - got, (count - got) * 100 // count))
    if got:
        times = [round(t) for _, t in replies.values()]
        out('往返行程的估计时间(以毫秒为单位):\n    最短 = %dms，最长 = %dms，平均 = %dms\n'
            % (min(times), max(times), sum(times) // got))
    return 0


COMMANDS = {'reg': reg_main, 'wmic': wmic_main, 'route': route_main, 'ipconfig': ipconfig_main,
            'tasklist': tasklist_main, 'ping': ping_main, 'nircmd': nircmd_main,
            'rundll32': lambda args: 0}


def program(word):
    name = word.split('\\')[-1].split('/')[-1].lower()
    return name[:-4] if name.endswith('.exe') else name


def cmd_main(args):
    low = [a.lower() for a in args]
    if '/c' not in low:
        return 0
    words = win_split(' '.join(args[low.index('/c') + 1:]))
    if not words:
        return 0
    run = COMMANDS.get(program(words[0]))
    if run is None:
        err("'%s' 不是内部或外部命令，也不是可运行的程序\n或批处理文件。\n" % words[0])
        return 1
    return run(words[1:])


def main():
    name = program(sys.argv[0])
    if name == 'cmd':
        return cmd_main(sys.argv[1:])
    return COMMANDS[name](win_split(rejoin(sys.argv[1:])))


if __name__ == '__main__':
    sys.exit(main())
